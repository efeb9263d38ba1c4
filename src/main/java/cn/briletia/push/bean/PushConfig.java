/*
 * Holds push-service settings in one process-wide instance whose public fields callers fill in and
 * read directly. getInstance, create and getIns all return the same lazily built object, so a
 * write made through one is seen through the others, and create never yields a fresh copy. The
 * fields form two parallel sets, one prefixed with m and one without, and no code here links them.
 */
package cn.briletia.push.bean;

import cn.briletia.push.callback.PushCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PushConfig implements Serializable
{
    private static final long serialVersionUID = -6085700373302587792L;
    /**
     * String fields start empty and int fields at 0, while mUmengChannel, both callbacks, pushTag,
     * pushAlias and defaultSoundUri start null, so readers must handle those nulls.
     */
    public List<Class>  mUmengStartList = new ArrayList<Class>();
    public String mUmengChannel;
    public PushCallback mPushCallBack;
    public String mMiAppId = "";
    public String mMiAppKey = "";
    public String mMeizuAppId = "";
    public String mMeizuAppKey = "";
    public String mUmengNotifyId = "";
    public String mMainProcessName = "";
    public String mUmengDefaultSoundUri = "";
    public String mUmengAppKey = "";
    public String mUmengMessageSecret = "";
    public int mNoticationIcon = 0;
    public int mNoticationPIcon = 0;
    public int mNoticationColor = 0;

    public PushCallback pushCallback;
    public List<Class> activityClasses = new ArrayList<Class>();
    public String mainProcessName = "";
    public String umengAppKey = "";
    public String umengSecret = "";
    public String umengChannel = "";
    public String umengMessageSecret = "";
    public String miAppId = "";
    public String miAppKey = "";
    public String meizuAppId = "";
    public String meizuAppKey = "";
    public String oppoKey = "";
    public String oppoSecret = "";
    public int pushMode;
    public int pushType;
    public String pushTag;
    public String pushAlias;
    public int pushPriority;
    /**
     * Set once, when the instance is built, to the decimal text of PushConstant.DEFAULT_NOTIFY_ID.
     */
    public String defaultNotificationId = String.valueOf(PushConstant.DEFAULT_NOTIFY_ID);
    public String defaultSoundUri;
    public int smallIconRes;
    public int colorRes;
        
    /**
     * Volatile, so double-checked locking publishes only a fully built instance to other
     * threads.
     */
    private static volatile PushConfig mIns = null;
    
    public static PushConfig getInstance()
    {
        return getIns();
    }

    public static PushConfig create()
    {
        return getIns();
    }

    public static PushConfig getIns()
    {
        // The unlocked check skips synchronization once the instance exists.
        if(mIns == null)
        {
            synchronized (PushConfig.class)
            {
                // Rechecked under the lock so a thread that waited on it does not build a second
                // instance.
                if(mIns == null)
                {
                    mIns = new PushConfig();
                }
            }
        }
        
        return mIns;
    }
    
    private PushConfig()
    {
        
    }
    
}
