/*
 * Runs the game's activity: it sets up a fullscreen, untitled window, initialises the MNDirect
 * session with its event handlers, plays an intro video and, when that completes, replaces it with
 * a GameView. Lifecycle callbacks forward pause, resume, stop and release to the view's mGR once
 * the view exists, and move the MNDirect UI host on and off this activity. Game code posts
 * messages to mHandler to open the dashboard, start a virtual shop checkout or jump to the
 * leaderboard. Checkout results come back through MNVShopEventHandle and reach mGR as
 * onBillingSuccess codes, and Back opens a confirmation dialog whose OK ends the process.
 */
package com.quabelia.krazytruckin;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.MNDirectButton;
import com.quabelia.multinet.MNDirectEventHandlerAbstract;
import com.quabelia.multinet.MNDirectPopup;
import com.quabelia.multinet.MNDirectUIHelper;
import com.quabelia.multinet.MNGameParams;
import com.quabelia.multinet.MNUserInfo;
import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.providers.MNVItemsProvider;
import com.quabelia.multinet.providers.MNVShopProvider;

public class GameAct extends Activity implements OnCompletionListener,
        OnPreparedListener {

    // game id and secret components issued by the QuabeLia service
    private static final int PP_GAMEID = 0;
    private static final int PP_SEC1 = 0;
    private static final int PP_SEC2 = 0;
    private static final int PP_SEC3 = 0;
    private static final int PP_SEC4 = 0;

    /**
     * Created in onCreate and kept static so getMNEventHandler can hand it out; it is null before
     * the first onCreate.
     */
    private static MNEventHandler eventHandler = null;

    public static final String DEBUG_TAG = "XTruck";

    public static final int CALL_DASHBOARD = 1;
    public static final int CALL_PURCHASE = 2;
    public static final int CALL_LEADERBOARD = 3;

    /**
     * Passed as the amount list next to a one-element pack id array in CALL_PURCHASE, so each
     * request asks for one unit of one pack.
     */
    public static final int[] amounts = {1};

    /**
     * Stays null until the intro video completes, which is why the lifecycle methods check it
     * before touching mGR.
     */
    private GameView mGV = null;
    /**
     * Built with the no-argument Handler constructor during field initialisation, so it is bound
     * to the looper of the thread creating the activity and handleMessage runs there.
     */
    public Handler mHandler = new UIMsgHandler();

    public void GameExit() {

        // Styles the shared dialog layout for the quit prompt with its own sizes, colours and
        // margins instead of setDefaultStyle.
        final CDialog dialog = new CDialog(this);
        dialog.setTextSize(32F);
        dialog.setTextColor(Color.WHITE);
        dialog.btn_ok.setTextSize(24F);
        dialog.btn_cancel.setTextSize(24F);
        dialog.setMargins(dialog.btn_close, 0, 35, 48, 10);
        dialog.setMargins(dialog.text_content, 15, 0, 0, 0);
        dialog.setMargins(dialog.btn_ok, 0, 0, 20, 10);
        dialog.setMargins(dialog.btn_cancel, 20, 0, 0, 10);
        dialog.btn_ok.setText(R.string.ui_quit_ok);
        dialog.btn_ok.setTextColor(Color.WHITE);
        dialog.btn_cancel.setText(R.string.ui_quit_cancel);
        dialog.btn_cancel.setTextColor(Color.WHITE);
        dialog.setContent(R.string.ui_quit_conment);
        dialog.btn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.closeDialog();
            }
        });
        dialog.btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.closeDialog();
            }
        });
        dialog.btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // System.exit(0) ends the whole process right after finish is requested.
                finish();
                System.exit(0);
            }
        });
        dialog.showDialog();
    }

    @Override
    public void onBackPressed() {
        GameExit();
    }

    @Override
    protected void onDestroy() {
        Log.d(DEBUG_TAG, "onDestory");
        super.onDestroy();
        // Because the view exists only after the intro video, an activity destroyed during the
        // video skips releaseGame; the MNDirect session is shut down either way and the process
        // then exits.
        if (mGV != null) {
            mGV.mGR.releaseGame();
        }
        MNDirect.shutdownSession();
        System.exit(0);
    }

    @Override
    protected void onPause() {
        Log.d(DEBUG_TAG, "onPause");
        if (mGV != null) {
            mGV.mGR.onPause();
        }
        // Clears the MNDirect UI host on pause; onResume sets it back to this activity.
        MNDirectUIHelper.setHostActivity(null);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        Log.d(DEBUG_TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.d(DEBUG_TAG, "onResume");
        super.onResume();
        if (mGV != null) {
            mGV.mGR.onResume();
        }
        MNDirectUIHelper.setHostActivity(this);
    }

    @Override
    protected void onStart() {
        Log.d(DEBUG_TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d(DEBUG_TAG, "onStop");
        if (mGV != null) {
            mGV.mGR.onStop();
        }
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before any content view is set, which happens later in
        // this method, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        eventHandler = new MNEventHandler();
        // The four secret components are combined by makeGameSecretByComponents and passed with
        // the game id; eventHandler is created just above because it is registered in this call.
        MNDirect.init(PP_GAMEID, MNDirect.makeGameSecretByComponents(PP_SEC1,
                PP_SEC2, PP_SEC3, PP_SEC4), eventHandler, this);

        MNDirect.getVShopProvider().addEventHandler(new MNVShopEventHandle());

        // Lets MNDirect process the intent that launched this activity.
        MNDirect.handleApplicationIntent(getIntent());

        // The MNDirect button is set up but hidden; onCompletion shows it once the video ends.
        MNDirectButton.initWithLocation(53);
        MNDirectUIHelper.addEventHandler(eventHandlerUI);
        MNDirectPopup.init(7);
        MNDirectButton.hide();

        // intro video; the game view is shown once it completes
        ScaleVideoView videoView = new ScaleVideoView(this.getApplicationContext());
        setContentView(videoView);
        // Builds an android.resource URI from the package name and the raw resource id of the logo
        // video.
        Uri url = Uri.parse("android.resource://com.quabelia.krazytruckin/" + R.raw.logov);
        videoView.setVideoURI(url);
        // This activity handles both events: onPrepared starts playback once, without looping, and
        // onCompletion swaps in the game view.
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Runs when the intro video finishes; from here on mGV is non-null and the lifecycle
        // methods reach mGR.
        MNDirectButton.show();
        mp.stop();
        mGV = new GameView(getApplication(), this);
        setContentView(mGV);
        mGV.requestFocus();
        mGV.setFocusable(true);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setLooping(false);
        mp.start();
    }

    protected class MNEventHandler extends
            MNDirectEventHandlerAbstract {

        /**
         * Optional receiver for session status changes; while it is null, status changes are only
         * logged and checked, not forwarded.
         */
        private Handler handler;

        public Handler getHandler() {
            return handler;
        }

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void mnDirectDoStartGameWithParams(MNGameParams params) {
            Log.d(DEBUG_TAG, "mnDirectDoStartGameWithParams");
        }

        @Override
        public void mnDirectDidReceiveGameMessage(String message,
                                                  MNUserInfo from) {
            Log.d("quabelia", "Received message: " + message);
            if (from != null)
                Toast.makeText(GameAct.this.getApplicationContext(),
                        "User " + from.userName + " sent message: " + message,
                        Toast.LENGTH_LONG).show();
        }

        @Override
        public void mnDirectSessionStatusChanged(int status) {

            if (handler != null) {
                // Each status change is sent as a Message whose data bundle carries the new status
                // under the key statusChange; msg.what stays at its default of 0.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("statusChange", status);
                msg.setData(data);
                handler.sendMessage(msg);
            }
            Log.d("quabelia", "The new status is " + status);
            // On status 50 an open dashboard is hidden; other statuses are only forwarded and
            // logged.
            if (status == 50
                    && MNDirectUIHelper.isDashboardVisible()) {
                MNDirectUIHelper.hideDashboard();
            }
        }

        @Override
        public void mnDirectSessionReady(MNSession session) {
            super.mnDirectSessionReady(session);
            // Runs MNDirectPopup.init again, with the same argument as in onCreate, once the
            // session is ready.
            MNDirectPopup.init(7);
        }

    }

    /**
     * Static listener that pauses mGR when the MNDirect dashboard opens and resumes it when it
     * closes; it reaches the game through GameView.mInstance and does nothing while that or its
     * mGR is null.
     */
    public static MNDirectUIHelper.IEventHandler eventHandlerUI = new MNDirectUIHelper.IEventHandler() {
        @Override
        public void onShowDashboard() {
            Log.i(DEBUG_TAG, "show PP Dashboard!");
            if (GameView.mInstance != null && GameView.mInstance.mGR != null) {
                GameView.mInstance.mGR.onPause();
            }
        }
        @Override
        public void onHideDashboard() {
            Log.i(DEBUG_TAG, "hide PP Dashboard!");
            if (GameView.mInstance != null && GameView.mInstance.mGR != null) {
                GameView.mInstance.mGR.onResume();
            }
        }
        @Override
        public void onSetHostActivity(Activity newHostActivity) {
        }
    };

    protected class MNVShopEventHandle extends
            MNVShopProvider.EventHandlerAbstract {
        @Override
        public void showDashboard() {

            // Shop requests to show or hide the dashboard are delegated to MNDirectUIHelper.
            MNDirectUIHelper.showDashboard();
            Log.d(DEBUG_TAG, "MNVShopEventHandle showDashboard");
        }

        @Override
        public void hideDashboard() {
            MNDirectUIHelper.hideDashboard();
            Log.d(DEBUG_TAG, "MNVShopEventHandle hideDashboard");
        }

        @Override
        public void onCheckoutVShopPackSuccess(
                MNVShopProvider.IEventHandler.CheckoutVShopPackSuccessInfo info) {
            int vcount;
            Log.d(DEBUG_TAG,
                    "Transaction "
                            + Long.toString(info.getTransaction().clientTransactionId)
                            + " finished");

            MNVItemsProvider.TransactionVItemInfo[] ti = info.getTransaction().vItems;

            // Only vItems with id 100 count, and their delta picks a pack index: 1 gives 0, 3
            // gives 1, 7 gives 2, 20 gives 3, and any other delta is ignored. For example an item
            // with id 100 and delta 7 calls onBillingSuccess(2); each matching item makes its own
            // call.
            for (int vc = 0; vc < ti.length; ++vc) {
                if (ti[vc].id == 100) {
                    Log.d(DEBUG_TAG, "Found virtual item id 100...");
                    vcount = (int) ti[vc].delta;
                    Log.d(DEBUG_TAG, "item delta is:" + vcount);
                    switch (vcount) {
                        case 1:
                            GameView.mInstance.mGR.onBillingSuccess(0);
                            break;
                        case 3:
                            GameView.mInstance.mGR.onBillingSuccess(1);
                            break;
                        case 7:
                            GameView.mInstance.mGR.onBillingSuccess(2);
                            break;
                        case 20:
                            GameView.mInstance.mGR.onBillingSuccess(3);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        @Override
        public void onCheckoutVShopPackFail(
                MNVShopProvider.IEventHandler.CheckoutVShopPackFailInfo info) {
            // Error code -999 is handled as a player cancellation with its own toast; any other
            // code shows the error message from the failure info.
            if (info.getErrorCode() == -999) {
                Log.d(DEBUG_TAG, "Player cancelled operation");
                Toast.makeText(GameAct.this.getApplicationContext(),
                        "Player cancelled operation", Toast.LENGTH_LONG).show();
            } else {
                String errText = info.getErrorMessage();
                Log.e(DEBUG_TAG, "Purchase failed with error message "
                        + errText);
                Toast.makeText(GameAct.this.getApplicationContext(),
                        "Purchase failed:" + errText, Toast.LENGTH_LONG).show();
            }
            // Both branches end by passing -2 to onBillingSuccess, so mGR gets the same value for
            // cancellation and for failure.
            GameView.mInstance.mGR.onBillingSuccess(-2);
        }

    }

    private class UIMsgHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Dispatches on msg.what using the CALL_ constants; unknown values are ignored.
            switch (msg.what) {
                case CALL_DASHBOARD:
                    MNDirectUIHelper.showDashboard();
                    break;
                case CALL_PURCHASE:
                    // msg.arg1 carries the pack id, wrapped in a one-element array and paired with
                    // amounts; a fresh client transaction id from the items provider tags this
                    // checkout.
                    MNDirect.getVShopProvider().execCheckoutVShopPacks(
                            new int[]{msg.arg1},
                            amounts,
                            MNDirect.getVItemsProvider()
                                    .getNewClientTransactionId());
                    break;
                case CALL_LEADERBOARD:
                    // The dashboard is shown first, then the jumpToLeaderboard app command is run
                    // with a null argument.
                    MNDirectUIHelper.showDashboard();
                    MNDirect.execAppCommand("jumpToLeaderboard", null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the instance registered with MNDirect.init, or null before onCreate has run.
     */
    public static MNEventHandler getMNEventHandler() {
        return eventHandler;
    }

}
