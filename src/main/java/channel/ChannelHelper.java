package channel;

import com.pelverix.base.SupperApplication;

/**
 * The app's distribution channel, as resolved by the application.
 */
public class ChannelHelper {

    public static String getChannel() {
        // The same value ApiClient sends as channelId.
        return SupperApplication.getChannelName();
    }
}
