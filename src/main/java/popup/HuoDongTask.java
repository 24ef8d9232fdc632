/*
 * Fetches the pop-up activity list for the current user id and the app's channel name through
 * ReaderWebApi. It runs as a BaseTask that shows no loading indicator.
 */
package popup;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.HuoDongModel;
import com.pelverix.util.UserManager;

import java.util.List;

import app.api.ReaderWebApi;

/** The activities (promotions) to pop up on the main screen. */
public class HuoDongTask extends BaseTask<List<HuoDongModel>> {

    public HuoDongTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        return new ReaderWebApi().getDialogActivities(UserManager.getUserId(), SupperApplication.getChannelName());
    }

    @Override
    protected boolean isShowLoading() {
        return false;
    }
}
