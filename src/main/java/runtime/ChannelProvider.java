package runtime;

import android.content.Context;

/**
 * Run-time settings of a repackaged build (loaded by reflection): its distribution channel.
 */
public interface ChannelProvider {

    /**
     * Returns the distribution channel name for this build.
     */
    String getChannel(Context context);
}
