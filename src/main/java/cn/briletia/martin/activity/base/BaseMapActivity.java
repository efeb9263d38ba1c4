package cn.briletia.martin.activity.base;

/**
 * Base of the screens that show a place on a map (a violation's detail, marking its address). The
 * frame, title and buttons come from BaseFrameActivity; the share entry is on unless a screen
 * turns it off.
 */
public abstract class BaseMapActivity extends BaseFrameActivity {

    protected boolean isShareEnabled() {
        return true;
    }
}
