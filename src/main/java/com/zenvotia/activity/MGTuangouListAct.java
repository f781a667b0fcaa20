/*
 * Main screen with four tabs: Taobao list, Paipai list, free group view and settings, switched by
 * four bottom buttons. mBtns and mBodys are filled in the same order as the *_INDEX constants, and
 * showIndex uses mCurIndex to hide the old pair and show the new one. Only the Taobao list is
 * fetched at creation; the other tabs fetch on first display through showIndexPre. The title bar
 * swaps between login buttons, user info and, on the free group tab, a category and discount bar
 * fed by handleMsg. Returning after more than three hours stopped refetches the current tab, and
 * Back asks before ending the process.
 */
package com.zenvotia.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotia.R;
import com.zenvotia.api.MGApiConst;
import com.zenvotia.data.MGCategoryData;
import com.zenvotia.data.MGFreedomData;
import com.zenvotia.data.MGTabbarData;
import com.zenvotia.utils.MGActManager;
import com.zenvotia.utils.MGAutoUpdate;
import com.zenvotia.utils.MGUserManager;
import com.zenvotia.utils.ReqOneBitmap;
import com.zenvotia.widget.MGBottomBtn;
import com.zenvotia.widget.MGFreeTuanView;
import com.zenvotia.widget.MGListPopWindow;

import java.util.ArrayList;
import java.util.Map;

public class MGTuangouListAct extends MGBaseAct {

    /**
     * Request code for the title login and register buttons; a RESULT_OK result only refreshes the
     * title login state.
     */
    private final static int LOGIN_REQ_CODE = 32;
    private static final int NORMAL_LOGIN_REQ_CODE = 0;
    private MGTaobaoListView mTaobaoListView;
    private MGPaipaiListView mPaipaiListView;
    private FrameLayout mListLy;
    private ArrayList<MGBottomBtn> mBtns;
    private MGBottomBtn mPaipaiBtn;
    private MGBottomBtn mTaobaoBtn;
    private MGBottomBtn mSettingBtn;
    private MGBottomBtn mFreeTuanBtn;
    private ArrayList<View> mBodys;
    private String mTaobaoFirstId = "-1";
    private String mPaiPaiFirstId = "-1";
    private View mSettingLy;
    private MGFreeTuanView mFreedomTuanView;
    private int mCurIndex;
    private View mChangePassword;
    private TextView mTvUserName;
    private ReqOneBitmap mReqOneBitmap;
    private ImageView mAvatar;
    /**
     * Positions in both mBtns and mBodys; the add order in onCreate and initBtn must match these
     * four values.
     */
    private static final int TAOBAO_INDEX = 0;
    private static final int PAIPAI_INDEX = 1;
    private static final int FREEDOM_TUAN_INDEX = 2;
    private static final int SETTING_INDEX = 3;
    private MGListPopWindow mListPopDiscount;
    private MGListPopWindow mListPopType;
    private MGCategoryData mCategoryData;
    /**
     * Becomes true once category data has arrived, and showCategoryBtn is the only place that
     * makes the category bar visible, so the bar stays hidden before that.
     */
    private boolean mCanShow;
    /** 下载客户端的相关View */
    private View mDownloadLy;
    private ImageView mDownloadImg;

    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms.
     */
    private static final int THREE_HOUR = 3 * 60 * 60 * 1000;
    Map<String, String> mPaipaiParam;
    private String mCurDiscount;
    private String mCurCategory;
    private Button mBtnDiscount;
    private Button mBtnType;
    private View mCategoryLy;
    private View mMyFreeTuan;

    private View mLogOut;
    private TextView mTvLogout;
    private View mToMgjLy;

    private View mUserInfoLy;
    private Button mLoginBtn;
    private Button mSignInBtn;
    private View mLoginLy;
    /**
     * Zero until the first onStop, so the first onResume never triggers a refresh.
     */
    private long mOnStopTime = 0;
    private static final int UPDATE = 16;

    // 三个小时后自动刷新当前页；
    @Override
    public void onResume() {
        super.onResume();
        final long _curTime = System.currentTimeMillis();
        if (0 != mOnStopTime) {
            // Example: stopped at time t and resumed at t plus four hours gives 14,400,000 ms,
            // which is above 10,800,000, so the current tab refetches.
            if (_curTime - mOnStopTime > THREE_HOUR) {
                refresh();// 自动刷新
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mOnStopTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LayoutInflater _inflater = LayoutInflater.from(this);
        // The layout is inflated into mBodyLy, and the free group view, settings and download
        // views are then looked up in it.
        _inflater.inflate(R.layout.main, mBodyLy, true);
        mListLy = (FrameLayout) findViewById(R.id.main_body);
        mTaobaoListView = new MGTaobaoListView(this);
        mPaipaiListView = new MGPaipaiListView(this);
        mListLy.addView(mTaobaoListView);
        mListLy.addView(mPaipaiListView);
        mListPopDiscount = new MGListPopWindow(this, R.drawable.discount_bg);
        mListPopType = new MGListPopWindow(this, R.drawable.category_bg);
        mListPopDiscount.setTitleContent("折扣");
        // Picking a discount stores its id, relabels the button, and passes the current category
        // and discount to the free group view before refetching; mCurCategory stays null until a
        // category is picked.
        mListPopDiscount.setOnItemClick(new MGListPopWindow.OnItemClick() {
            @Override
            public void itemClick(MGCategoryData.CategoryData cat) {
                mCurDiscount = cat.mId;
                mBtnDiscount.setText(cat.mName);
                mFreedomTuanView.setCurDataType(mCurCategory, mCurDiscount);
                mFreedomTuanView.reqInitData();
            }
        });
        mListPopType.setTitleContent("分类");
        // Same flow as the discount pop, but it updates the category id and the type button.
        mListPopType.setOnItemClick(new MGListPopWindow.OnItemClick() {
            @Override
            public void itemClick(MGCategoryData.CategoryData cat) {
                mCurCategory = cat.mId;
                mBtnType.setText(cat.mName);
                mFreedomTuanView.setCurDataType(mCurCategory, mCurDiscount);
                mFreedomTuanView.reqInitData();
            }
        });
        mFreedomTuanView = (MGFreeTuanView) findViewById(R.id.free_tuan);
        mSettingLy = findViewById(R.id.setting);
        mDownloadImg = (ImageView) findViewById(R.id.down_img);
        mDownloadLy = findViewById(R.id.download_ly);
        // Body order must match TAOBAO_INDEX, PAIPAI_INDEX, FREEDOM_TUAN_INDEX and SETTING_INDEX.
        mBtns = new ArrayList<MGBottomBtn>();
        mBodys = new ArrayList<View>();
        mBodys.add(mTaobaoListView);
        mBodys.add(mPaipaiListView);
        mBodys.add(mFreedomTuanView);
        mBodys.add(mSettingLy);
        // Only the Taobao list is fetched up front; the other tabs fetch lazily in showIndexPre.
        mTaobaoListView.reqInitData();
        initSetting();
        initBtn();
        mTaobaoBtn.setSelect();// initBtn 之后执行此方法
        // mCurIndex is still 0 here, so the Taobao tab is shown; showIndex needs mBtns and mBodys
        // filled first.
        showIndex(mCurIndex);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results are ignored.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case LOGIN_REQ_CODE:
                    updateLoginStatus();
                    break;
                // Comes from showIndex when settings were requested while logged out; after login,
                // the settings tab opens.
                case MGLoginAct.REQ_TO_LOGIN:
                    showIndex(SETTING_INDEX);
                    break;

                default:
                    break;
            }
        }

    }

    private void refresh() {
        // Only the three list tabs refetch; the settings tab matches no branch and nothing
        // happens.
        final View _curView = mBodys.get(mCurIndex);
        if (_curView == mPaipaiListView) {
            mPaipaiListView.reqInitData();
        }
        else if (_curView == mTaobaoListView) {
            mTaobaoListView.reqInitData();
        }
        else if (_curView == mFreedomTuanView) {
            mFreedomTuanView.reqInitData();
        }
    }

    @Override
    protected void initTitle() {
        LayoutInflater _inflater = LayoutInflater.from(this);
        _inflater.inflate(R.layout.mg_goods_list_title, mTitleLy, true);
        mUserInfoLy = findViewById(R.id.welcome_user_info_ly);
        mLoginLy = findViewById(R.id.welcome_login_ly);
        mLoginBtn = (Button) findViewById(R.id.btn_login);
        mSignInBtn = (Button) findViewById(R.id.btn_sign_in);
        mCategoryLy = findViewById(R.id.welcome_category_ly);
        mBtnType = (Button) findViewById(R.id.btn_type);
        mBtnDiscount = (Button) findViewById(R.id.btn_discount);
        mAvatar = (ImageView) findViewById(R.id.welcome_avator);
        mTvUserName = (TextView) findViewById(R.id.welcome_name);
        mBtnType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTypePop();
            }
        });
        mBtnDiscount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDiscountPop();
            }
        });
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MGActManager.toLogin(MGTuangouListAct.this, LOGIN_REQ_CODE);
            }
        });
        mSignInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MGActManager.toRegister(MGTuangouListAct.this, LOGIN_REQ_CODE);
            }
        });
        // Must be created before updateLoginStatus, which loads the avatar through it.
        mReqOneBitmap = new ReqOneBitmap(this);
        updateLoginStatus();
    }

    private void updateLoginStatus() {
        if (mUtils.getUserManager().isLogin()) {
            mUserInfoLy.setVisibility(View.VISIBLE);
            mLoginLy.setVisibility(View.GONE);
            final MGUserManager _uManager = mUtils.getUserManager();
            mReqOneBitmap.reqNormalBitmap(_uManager.getAvatar(), mAvatar);
            String name = _uManager.getName();
            // Names longer than 10 characters are cut to their first 8 plus "...", so an
            // 11-character name becomes 8 characters plus the dots.
            if (name.length() > 10) {
                name = name.substring(0, 8);
                name += "...";
            }
            mTvUserName.setText(name);
            // Tapping the user info area switches to the settings tab.
            mUserInfoLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showIndex(SETTING_INDEX);
                }
            });
        }
        else {
            mUserInfoLy.setVisibility(View.GONE);
            mLoginLy.setVisibility(View.VISIBLE);
        }
    }

    private void showTypePop() {
        // Centres the popup under the button: with a popup 200 wide and a button 80 wide, offx is
        // 60, so the popup is shifted 60 left and 5 down.
        final int offx = mListPopType.getWidth() / 2 - mBtnType.getWidth() / 2;
        mListPopType.showPop(mBtnType, -offx, 5);
    }

    private void showDiscountPop() {
        final int offx = mListPopDiscount.getWidth() / 2 - mBtnDiscount.getWidth() / 2;
        mListPopDiscount.showPop(mBtnDiscount, -offx, 5);
    }

    private void initSetting() {
        mChangePassword = findViewById(R.id.user_info_change_psw_ly);
        ((TextView) mChangePassword.findViewById(R.id.user_info_mid_item_text))
                .setText("修改密码");
        mMyFreeTuan = findViewById(R.id.user_info_my_free_tuan);
        ((TextView) mMyFreeTuan.findViewById(R.id.user_info_mid_item_text))
                .setText("我的自由团");
        mToMgjLy = findViewById(R.id.user_info_to_mgj_ly);
        ((TextView) mToMgjLy.findViewById(R.id.user_info_mid_item_text))
                .setText("逛优品汇");
        mLogOut = findViewById(R.id.user_info_change_logout_ly);

        mTvLogout = (TextView) mLogOut
                .findViewById(R.id.user_info_mid_item_text);
        mTvLogout.setText("退出");
        mChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MGTuangouListAct.this,
                        MGChangePasswordAct.class);
                startActivity(intent);
            }
        });
        mMyFreeTuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MGTuangouListAct.this,
                        MGMyFreeTuanAct.class);
                startActivity(intent);
            }
        });
        mLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogOut();
            }
        });
        mToMgjLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMgj();
            }
        });
    }

    private void doLogOut() {
        // Logging out also returns to the Taobao tab and refreshes the title. showIndex already
        // calls updateLoginStatus, and the extra call repeats it.
        final AlertDialog.Builder _ad = new AlertDialog.Builder(this).setMessage("亲，你确定要登出团购吗？");
        _ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mUtils.getUserManager().logout();
                showIndex(TAOBAO_INDEX);
                updateLoginStatus();
            }
        });
        _ad.setNegativeButton("取消", null);
        _ad.create().show();
    }

    /** 打开外部客户端，未安装时显示下载入口 */
    private void toMgj() {
        final Intent _intent = new Intent();
        // Added because the target activity belongs to another application.
        _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _intent.setComponent(new ComponentName("com.mogujie",
                "com.mogujie.activity.MGInitAct"));
        // If that component cannot be started, startActivity throws. The catch then shows the
        // download area, and tapping its image starts the download and hides the area.
        try {
            startActivity(_intent);
        } catch (Exception e) {
            mDownloadLy.setVisibility(View.VISIBLE);
            mDownloadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MGAutoUpdate(MGTuangouListAct.this)
                            .startDown("https://download.shop.example/00ciAO?f=cnzhanneianzhuobendixiazai2_0");
                    mDownloadLy.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    private void initBtn() {
        mTaobaoBtn = (MGBottomBtn) findViewById(R.id.btn_taobao);
        mPaipaiBtn = (MGBottomBtn) findViewById(R.id.btn_paipai);
        mSettingBtn = (MGBottomBtn) findViewById(R.id.btn_setting);
        mFreeTuanBtn = (MGBottomBtn) findViewById(R.id.btn_tomgj);

        mBtns.add(mTaobaoBtn);
        mBtns.add(mPaipaiBtn);
        mBtns.add(mFreeTuanBtn);
        mBtns.add(mSettingBtn);

        final Bitmap _homeBitMap = mUtils.getBitmap(R.drawable.tao);
        final MGTabbarData _homeData = new MGTabbarData();
        _homeData.mUname = "淘宝团购";
        _homeData.mType = "home";
        mTaobaoBtn.setBitmap(_homeBitMap);
        mTaobaoBtn.setData(_homeData, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIndex(TAOBAO_INDEX);
            }
        });
        mTaobaoBtn.setSBg(R.drawable.tao_bg);

        final Bitmap _paipai = mUtils.getBitmap(R.drawable.pai);
        final MGTabbarData _paipaiData = new MGTabbarData();
        _paipaiData.mUname = "拍拍团购";
        _paipaiData.mType = "paipai";
        mPaipaiBtn.setBitmap(_paipai);
        mPaipaiBtn.setData(_paipaiData, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIndex(PAIPAI_INDEX);
            }
        });
        mPaipaiBtn.setSBg(R.drawable.pai_bg);

        final Bitmap _freeTuanIcon = mUtils.getBitmap(R.drawable.mgj);
        final MGTabbarData _freeTuanData = new MGTabbarData();
        _freeTuanData.mUname = "自由团";
        _freeTuanData.mType = "tomgj";
        mFreeTuanBtn.setBitmap(_freeTuanIcon);
        mFreeTuanBtn.setData(_freeTuanData, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIndex(FREEDOM_TUAN_INDEX);
            }
        });
        mFreeTuanBtn.setSBg(R.drawable.free_tuan_bg);

        Bitmap settingBitmap = mUtils.getBitmap(R.drawable.setting);
        MGTabbarData settingData = new MGTabbarData();
        settingData.mUname = "设置";
        settingData.mType = "more";
        mSettingBtn.setBitmap(settingBitmap);
        mSettingBtn.setData(settingData, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIndex(SETTING_INDEX);
            }
        });
        mSettingBtn.setSBg(R.drawable.setting_bg);
    }

    private void showIndex(final int index) {
        // Every tab switch first refreshes the title login state and hides any download area left
        // open by toMgj.
        updateLoginStatus();
        mDownloadLy.setVisibility(View.INVISIBLE);
        // Asking for settings while logged out opens login and leaves the current tab, buttons and
        // mCurIndex unchanged.
        if ((SETTING_INDEX == index) && !mUtils.getUserManager().isLogin()) {
            MGActManager.toLogin(this, MGLoginAct.REQ_TO_LOGIN);
        }
        else {
            // The category bar appears only on the free group tab, where the login and user info
            // views are hidden in its place.
            if (FREEDOM_TUAN_INDEX != index) {
                mCategoryLy.setVisibility(View.INVISIBLE);
            }
            else {
                mLoginLy.setVisibility(View.INVISIBLE);
                mUserInfoLy.setVisibility(View.INVISIBLE);
                showCategoryBtn();
            }
            // The old button and body are cleared while mCurIndex still names the old tab;
            // updating mCurIndex first would hide the new tab instead.
            mBtns.get(mCurIndex).clearBg();
            mBtns.get(index).setSelect();
            mBodys.get(mCurIndex).setVisibility(View.INVISIBLE);
            mCurIndex = index;
            // showIndexPre returns true only for a Paipai tab that has no data yet. In that case
            // the body is not made visible here while its first request goes out.
            if (!showIndexPre(index)) {
                mBodys.get(index).setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean showIndexPre(int index) {
        switch (index) {
            case TAOBAO_INDEX:// 什么也不做
                break;

            // The braces only scope this case; break follows them, so a Paipai tab that already
            // has data falls to the normal visible path.
            case PAIPAI_INDEX: {
                if (!mPaipaiListView.hasData()) {
                    mPaipaiListView.reqInitData();
                    return true;
                }
            }
                break;
            case FREEDOM_TUAN_INDEX:
                // The first visit fetches both the list and the category data. The category reply
                // goes to handleMsg, which fills the pops and enables the bar.
                if (!mFreedomTuanView.isHasData()) {
                    mFreedomTuanView.reqInitData();
                    reqData(MGApiConst.MSG_FREEDOM_CATE, false);
                }
                break;
            case SETTING_INDEX:
                /** 用户登录状态加载 */
                mCategoryLy.setVisibility(View.GONE);
                mUserInfoLy.setVisibility(View.VISIBLE);

                final MGUserManager _uManager = mUtils.getUserManager();
                mReqOneBitmap.reqNormalBitmap(_uManager.getAvatar(), mAvatar);
                String name = _uManager.getName();
                if (name.length() > 10) {
                    name = name.substring(0, 8);
                    name += "...";
                }
                mTvUserName.setText(name);

                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            // Fills both pops and sets mCanShow; the bar is shown right away only if the user is
            // still on the free group tab.
            case MGApiConst.MSG_FREEDOM_CATE:
                mCategoryData = (MGCategoryData) msg.obj;
                mListPopDiscount.setAdapter(mCategoryData.mListDiscounts);
                mListPopType.setAdapter(mCategoryData.mListTypes);
                mCanShow = true;
                if (FREEDOM_TUAN_INDEX == mCurIndex) {
                    showCategoryBtn();
                }
                break;
            // The first page hides the progress indicator; later pages are appended without
            // touching it.
            case MGApiConst.MSG_INIT_FREEDOM:
                hideProgress();
                mFreedomTuanView.addData((MGFreedomData) msg.obj);
                break;
            case MGApiConst.MSG_MORE_FREEDOM:
                mFreedomTuanView.addData((MGFreedomData) msg.obj);
                break;
            default:
                break;
        }
    }

    private void showCategoryBtn() {
        if (mCanShow) {
            mCategoryLy.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed here and never reaches the default handling; it only opens the quit
            // dialog.
            case KeyEvent.KEYCODE_BACK: {
                handleQuit();
                return true;
            }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleQuit() {
        final String msg = "您确认退出优品汇团购吗？";
        final String okOperation = "确定";
        final String cancelOperation = "取消";
        final AlertDialog.Builder ad = new AlertDialog.Builder(this).setTitle(msg);
        ad.setPositiveButton(okOperation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // finish runs first, then the process is killed. Any Throwable is swallowed, so
                // the dialog click never crashes.
                try {
                    // 选择确定后要做的操作
                    MGTuangouListAct.this.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Throwable th) {
                }
            }
        });
        ad.setNegativeButton(cancelOperation, null);
        ad.create().show();
    }
}
