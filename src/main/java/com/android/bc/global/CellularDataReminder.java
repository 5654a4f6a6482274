/*
 * One shared instance lays a cover view over registered containers while the device is on 3G/4G,
 * the remind preference is on, and the user hasn't pressed the cover's button. Containers, their
 * inflated covers and their listeners sit in three parallel lists, so each add or remove must
 * touch the same index in all three. Network changes and foreground/background events drive it:
 * leaving cellular removes the covers, and returning to cellular or to the foreground re-adds
 * them. A press sets a user-stopped flag, which clears on any network change or after the app has
 * stayed in the background for ten minutes.
 */
package com.android.bc.global;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class CellularDataReminder implements NetworkChangeReceiver.NetworkObserver, IBackgroundListener
{
    private static volatile CellularDataReminder instance;
    private CellularDataReminder(){}

    private Handler mUIHandler;
    private Runnable mResetReminderRunnable;
    /**
     * Used when a caller registers without a listener, so the code can call listener methods
     * without null checks.
     */
    private ReminderListener mNullListener;
    /**
     * While true, shouldRemindCellularData returns false and restart adds nothing.
     */
    private boolean mIsUserStoped;

    /**
     * Index i of these three lists always belongs to the same registration.
     */
    private ArrayList<ViewGroup> mParents = new ArrayList<ViewGroup>();
    private ArrayList<View> mReminders = new ArrayList<View>();
    private ArrayList<ReminderListener> mListeners = new ArrayList<ReminderListener>();

    private void init()
    {
        mUIHandler = new Handler(Looper.getMainLooper());
        GlobalApplication.getInstance().addNetworkObserver(this);
        GlobalApplication.getInstance().addBackgroundListener(this);
        mNullListener = new ReminderListener()
        {
            public void onDismiss(){}
            public void onBlankClicked(){}
            public void onStartClicked(){}
            public void onRemind(){}
        };
    }

    /**
     * Double-checked creation; the first call also runs init, which hooks the instance into
     * network and background events.
     */
    public static CellularDataReminder getInstance()
    {
        if(instance == null)
        {
            synchronized(CellularDataReminder.class)
            {
                if(instance == null)
                {
                    instance = new CellularDataReminder();
                    instance.init();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true both for a newly registered container and for one already registered, in which
     * case the new listener is ignored and no cover is inflated. Returns false only for a null
     * container. The cover is inflated unattached and added now only if a reminder is due;
     * otherwise it waits detached for restart.
     */
    public boolean registerView(ViewGroup viewGroup, ReminderListener listener)
    {
        boolean registered = false;
        if(viewGroup != null)
        {
            if(mParents.contains(viewGroup))
            {
                registered = true;
            }
            else
            {
                if(listener == null)
                    listener = mNullListener;
                ReminderListener fListener = listener;
                View reminder = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cellular_data_cover, viewGroup, false);
                // Taps on the cover outside its button are reported as onBlankClicked.
                reminder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        fListener.onBlankClicked();
                    }
                });

                    if(shouldRemindCellularData()) {
                    listener.onRemind();
                    viewGroup.addView(reminder);
                }
                mParents.add(viewGroup);
                mReminders.add(reminder);
                mListeners.add(listener);

                // If the layout has no such button, only a network change or unregistering removes
                // the cover.
                View button = reminder.findViewById(R.id.cellular_data_cover_btn);
                if(button != null)
                {
                    button.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // userStop removes the covers from every registered container, not
                            // just this one, before this listener hears onStartClicked.
                            userStop();
                            fListener.onStartClicked();
                        }
                    });
                }

                registered = true;
            }
        }
        return registered;
    }

    /**
     * onDismiss fires only if the cover was actually attached to this container. Null or unknown
     * containers are ignored.
     */
    public void unregisterView(ViewGroup viewGroup)
    {
        if(viewGroup != null)
        {
            int idx = mParents.indexOf(viewGroup);
            if(-1 != idx)
            {
                View reminder = mReminders.get(idx);
                ReminderListener listener = mListeners.get(idx);
                if(viewGroup == reminder.getParent())
                {
                    viewGroup.removeView(reminder);
                    listener.onDismiss();
                }

                // The same index is removed from all three lists to keep them aligned.
                mParents.remove(idx);
                mReminders.remove(idx);
                mListeners.remove(idx);
            }
        }
    }

    public void unregisterAllViews()
    {
        int count = mParents.size();
        for (int i=0; i<count; i++)
        {
            ViewGroup viewGroup = mParents.get(i);
            View reminder = mReminders.get(i);
            ReminderListener listener = mListeners.get(i);
            if(viewGroup == reminder.getParent())
            {
                viewGroup.removeView(reminder);
                listener.onDismiss();
            }
        }
        mParents.clear();
        mReminders.clear();
        mListeners.clear();
    }

    public void userStop()
    {
        mIsUserStoped = true;
        stop();
    }

    /**
     * Registrations are kept so restart can attach the same covers again. Covers already detached
     * are skipped, so no listener gets a second onDismiss.
     */
    private void stop()
    {
        int count = mParents.size();
        for (int i=0; i<count; i++)
        {
            ViewGroup viewGroup = mParents.get(i);
            View reminder = mReminders.get(i);
            ReminderListener listener = mListeners.get(i);
            if(viewGroup == reminder.getParent())
            {
                viewGroup.removeView(reminder);
                listener.onDismiss();
            }
        }
    }

    /**
     * Checks the conditions once for all containers, so nothing is re-added while the user-stopped
     * flag is set or the preference is off.
     */
    private void restart()
    {
        if(shouldRemindCellularData())
        {
            int count = mParents.size();
            for (int i=0; i<count; i++)
            {
                ViewGroup viewGroup = mParents.get(i);
                View reminder = mReminders.get(i);
                ReminderListener listener = mListeners.get(i);
                // A reminder that is still shown must not be added a second time
                if(reminder.getParent() != null)
                    continue;
                viewGroup.addView(reminder);
                listener.onRemind();
            }
        }
    }

    public boolean shouldRemindCellularData()
    {
        Context context = GlobalApplication.getInstance().getApplicationContext();
        // The preference counts as on when it has never been saved. It is read on every call, so a
        // change takes effect at the next check.
        return (BC_NET_TYPE.BCSDK_NET_TYPE_3G4G == Utility.getNetworkType(context)
                    && (boolean)Utility.getShareFileData(context, "SHARE_FILE_KEY_IS_REMIND_MOBILE_NETWORK", true)
                    && !mIsUserStoped);
    }

    @Override
    public void onNetworkChanged(BC_NET_TYPE type)
    {
        // Any network change, even to a non-cellular type, clears the user stop, so the next
        // cellular session reminds again.
        mIsUserStoped = false;
        if(BC_NET_TYPE.BCSDK_NET_TYPE_3G4G == type)
            restart();
        else
            stop();
    }

    @Override
    public void onApplicationGotoBackgroud()
    {
        // The runnable is created once and reused, so removeCallbacks on return to the foreground
        // can find it.
        if(mResetReminderRunnable == null)
            mResetReminderRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    mIsUserStoped = false;
                }
            };
        // 600000 ms is ten minutes. Going to the background again queues another copy, and
        // removeCallbacks later drops every queued copy.
        mUIHandler.postDelayed(mResetReminderRunnable, 600000);
    }

    @Override
    public void onApplicationGotoForegroud()
    {
        // Returning within ten minutes cancels the pending reset, so a user stop stays in effect.
        mUIHandler.removeCallbacks(mResetReminderRunnable);
        BC_NET_TYPE netType = Utility.getNetworkType(GlobalApplication.getInstance().getApplicationContext());
        if(BC_NET_TYPE.BCSDK_NET_TYPE_3G4G == netType)
            restart();
    }

    /**
     * Per-registration callbacks: onRemind when its cover is added, onDismiss when it is removed,
     * and onBlankClicked and onStartClicked for taps on the cover and on its button.
     */
    public interface ReminderListener
    {
        void onDismiss();
        void onBlankClicked();
        void onStartClicked();
        void onRemind();
    }
}
