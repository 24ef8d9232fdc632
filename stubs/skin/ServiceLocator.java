// Stands in for the skin library. Skins are built in: a view tagged "skin:<res>:<attr>" takes
// resource <res>_<skin> (or <res> for the default skin "" or when the skin has none) for attr
// textColor, tint, background or src. "night" keeps the skin it replaced as the previous skin.
package skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    private final List<View> views = new ArrayList<>();
    private SharedPreferences prefs;
    private String currentSkin = "";
    private String previousSkin = "";

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    /** Restores the skins chosen in an earlier run. */
    public void init(Context context) {
        prefs = context.getSharedPreferences("skin", Context.MODE_PRIVATE);
        currentSkin = prefs.getString("current", "");
        previousSkin = prefs.getString("previous", "");
    }

    /** Registers a screen's root view: it is skinned now and on every skin change. */
    public void attach(View root) {
        if (root != null && !views.contains(root)) {
            views.add(root);
            applySkin(root);
        }
    }

    public void detach(View root) {
        views.remove(root);
    }

    public void release() {
        views.clear();
    }

    public String getCurrentSkin() {
        return currentSkin;
    }

    public String getPreviousSkin() {
        return previousSkin;
    }

    /** Switches to the given skin; "day" leaves night for the skin night replaced. */
    public void changeMode(String skin) {
        if ("day".equals(skin)) {
            if (!"night".equals(currentSkin)) {
                return;
            }
            skin = previousSkin;
        }
        if (skin.equals(currentSkin)) {
            return;
        }
        previousSkin = currentSkin;
        currentSkin = skin;
        if (prefs != null) {
            prefs.edit().putString("current", currentSkin).putString("previous", previousSkin).apply();
        }
        for (View root : new ArrayList<>(views)) {
            applySkin(root);
        }
    }

    /** Applies the current skin to the tagged views in the tree under view. */
    public void applySkin(View view) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).startsWith("skin:")) {
            String[] parts = ((String) tag).split(":");
            if (parts.length == 3) {
                applyAttr(view, parts[1], parts[2]);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(group.getChildAt(i));
            }
        }
    }

    private void applyAttr(View view, String name, String attr) {
        Resources res = view.getResources();
        String pkg = view.getContext().getPackageName();
        boolean color = attr.equals("textColor") || attr.equals("tint");
        int id = 0;
        for (String n : currentSkin.isEmpty() ? new String[]{name} : new String[]{name + "_" + currentSkin, name}) {
            for (String type : color ? new String[]{"color"} : new String[]{"color", "drawable", "mipmap"}) {
                if (id == 0) {
                    id = res.getIdentifier(n, type, pkg);
                }
            }
        }
        if (id == 0) {
            return;
        }
        if (attr.equals("textColor") && view instanceof TextView) {
            ((TextView) view).setTextColor(res.getColorStateList(id, null));
        } else if (attr.equals("tint") && view instanceof ImageView) {
            ((ImageView) view).setColorFilter(res.getColor(id, null));
        } else if (attr.equals("background")) {
            view.setBackgroundResource(id);
        } else if (attr.equals("src") && view instanceof ImageView) {
            ((ImageView) view).setImageResource(id);
        }
    }
}
