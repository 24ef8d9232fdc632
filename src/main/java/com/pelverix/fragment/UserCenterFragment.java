/*
 * Shows the current user's name and icon on tab index 3, redrawing them on each resume and on
 * EVENT_USER_CENTER, which posts the redraw to the UI thread. MainActivity loads the icon, given
 * the iconUrl buffer this fragment keeps for its whole life.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.EventReceiver;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.MainActivity;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.util.UserManager;

/**
 * The "我的" tab: the user's icon and name, shown again on EVENT_USER_CENTER.
 */
public class UserCenterFragment extends TabFragment implements EventReceiver {
    /**
     * The same buffer goes to every loadUserIcon call, so whatever that call leaves in it carries
     * over to the next refresh.
     */
    private final StringBuffer iconUrl = new StringBuffer();

    /** Shows the default icon when there is no signed-in user with an icon; true if it did. */
    public static boolean showDefaultIcon(User user, ImageView icon) {
        if (user == null || user.isTempUser() || StringUtil.isEmpty(user.getUserIconURL())) {
            icon.setImageResource(R.drawable.ic_user_default);
            return true;
        }
        return false;
    }

    @Override
    public int getTabIndex() {
        return 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_center, container, false);
    }

    @Override
    public void executeEvent(BaseEvent event) {
        if (event.getWhat() == SettingService.EVENT_USER_CENTER) {
            // Posted because showUser touches views.
            getActivity().runOnUiThread(this::showUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    private void showUser() {
        // Needs the view and a MainActivity host, so it runs only after onCreateView; with no user
        // the name falls back to a fixed label, and the icon is requested either way.
        User user = UserManager.getUser();
        ((TextView) getView().findViewById(R.id.fragment_user_center_name)).setText(user == null ? "未登录" : user.getTempNickNameBy());
        ((MainActivity) getActivity()).loadUserIcon((ImageView) getView().findViewById(R.id.fragment_user_center_icon), iconUrl);
    }
}
