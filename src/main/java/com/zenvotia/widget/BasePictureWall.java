/*
 * Lays out picture items in three columns, placing each new item at the bottom of whichever column
 * is currently shortest. It draws only the items near the scroll position and asks a bitmap pool
 * to load their bitmaps. Data enters through initData or dataChange; these place each item, size
 * the view to the tallest column, then call onStop with the scroll view's Y, so setElastic must be
 * called first. onStop maps that Y to an item index through binarySearch and derives a wide
 * drawing window and a narrower bitmap window. When the pool finishes a URL, its listener
 * invalidates only that item's rect; taps in the bitmap window flash the mask and notify the click
 * listener.
 */
package com.zenvotia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvotia.R;
import com.zenvotia.utils.BitmapsCtrl;
import com.zenvotia.utils.MGBitmapPool;
import com.zenvotia.utils.MGDebug;
import com.zenvotia.utils.MGUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 三列的图片墙：每个条目放到当前最矮的一列中，
 * 根据滚动位置只绘制并加载可见范围附近的条目。
 */
public class BasePictureWall extends View implements ElasticScrollView.OnStopListener, View.OnTouchListener{
    //region 属性声明
    //---------------------------------View实例
    private ElasticScrollView mElas;//弹性滚动的实例，只是用它来获取当前的ScrollY
    private ImageView mMask;//触摸图片给个明显的提示框
    
    //---------------------------------Bitmap相关
    private Bitmap mDefaultMap;//默认背景图片
    
    
    //---------------------------------工具类实例
    private MGUtils mUtils;

    
    //---------------------------------业务数据层的变量
    private ArrayList<PictureWallItem> mListData;//实际数据集合
    /**
     * Holds one entry per item in mListData, in insertion order, giving that item's top y. Each
     * item goes to the shortest column and column heights only grow, so these tops never decrease;
     * binarySearch relies on this order.
     */
    public  ArrayList<Integer> mListItemTop;//各条目的Top集合
    private HashMap<String, PictureWallItem> mHashUrlItem;//按URL快速查找条目
    /**
     * Holds the next free y of each column: the bottom of its last item plus an 8 px gap. Each
     * column starts at 0.
     */
    private ArrayList<Integer> mListHeight;//各列的高度集合
    private int mDefaultColumn = 3;//默认为三列

    
    //---------------------------------运行时变量
    private int mMaxLayoutHeight;//最大高度的列高度，用于设置Layout的高度
    private int mMaxLayoutIndex;//最大高度的列索引
    Rect mRectText = new Rect();//折扣文字的边界
    RectF mRectTextBg = new RectF();//用于画折扣的背景矩形框
    private String mDiscount;//记录Rect中的折扣字符串
    
    
    //---------------------------------策略变量
    private BitmapsCtrl mBitmapPoolCtrl;//图片池的管理器，所有与图片相关联的业只管与它联系!!!
    /**
     * Holds 5 dp converted to px once in the constructor; used as the gap between adjacent
     * columns.
     */
    private final int HOR_MARGIN;//水平的间距
    
    
    //---------------------------------运行时计算变量
    private int mCurTop;//最顶部的索引相对于mListItemTop
    /**
     * mCurStart and mCurEnd form the half-open index range [start, end) that gets bitmap requests
     * and is searched by click.
     */
    private int mCurStart;//要显示的起点
    private int mCurEnd;//要显示的终点
    
    
    //---------------------------------进行滚动加载相关
    private int mDefaultStart = 0;
    /**
     * mDefaultStart and mDefaultEnd form the wider half-open range painted by onDraw.
     */
    private int mDefaultEnd = 0;
    /**
     * Holds the bitmap window from the previous update; -1 means nothing has been requested yet,
     * so the first update always counts as a change.
     */
    private int mBitmapStart = -1;
    private int mBitmapEnd = -1;
    
    
    //---------------------------------多种样式的Bg相关
    private NinePatch mDefaultNinePatch;//默认的图片
    private Paint mPaint;//画图片的画笔
    private Paint mTextBgPaint;//画字背景的画笔
    private Paint mTouchPaint;//用于画触屏时的画笔
    private int mDiscountOffset;//折扣与边界的距离
    private int mDiscountX;//原点的X
    private int mDiscountY;//原点的Y
    
    
    //---------------------------------手势相关
    private GestureDetector mGestureDetector;
    /**
     * mTouchX and mTouchY hold the ACTION_DOWN position, which is used as the click point on
     * ACTION_UP.
     */
    private int mTouchX;
    private int mTouchY;
    private OnPicItemClickListener mItemClickListener;
    private boolean mHasMove = false;
    private int mMoveCount;
    
    
    //---------------------------------全局常量
    private static final int DEFAULT_HEIGHT = 0;
    private static final int DEFAULT_INDEX = -1;
    private static final String TAG = "PictureWall";
    
    //---------------------------------其它
    private Handler mHandler = new Handler();
    
    //---------------------------------二分法查找
    private int mBinaryLow;
    private int mBinaryMid;
    private int mBinaryHigh;
    private int mBinaryMidVal;
    private int mBinaryMidRight;
    private int mBinaryMidLeft;
    //endregion
    
    //region 初始化操作
    public BasePictureWall(Context context, AttributeSet attrs, ImageView mask) {
        super(context, attrs);
        mMask = mask;
        // Collapses the mask to zero size so it stays hidden until click lays it over an item.
        mMask.layout(0, 0, 0, 0);
        //------------------生成Bitmap相关
        mDefaultMap = BitmapFactory.decodeResource(getResources(), R.drawable.default_pic);
        mUtils = MGUtils.instance(context);
        HOR_MARGIN = mUtils.getScreenTools().dip2px(5);
        // The default_pic resource supplies both the placeholder bitmap and its nine-patch chunk,
        // so the placeholder stretches to any item rect.
        mDefaultNinePatch = new NinePatch(mDefaultMap,mDefaultMap.getNinePatchChunk(),null);
        mPaint = new  Paint();
        mPaint.setAntiAlias(true);//抗拒齿
        mPaint.setDither(true);// 防抖动 
        mPaint.setFilterBitmap(true);//设置对位图进行滤波处理
        mTextBgPaint = new Paint();
        mTextBgPaint.setTextSize(15);//设置字体的大小
        mTextBgPaint.setColor(Color.parseColor("#ff5b9b"));//设置画字的画笔颜色
        mTextBgPaint.setStyle(Paint.Style.FILL);//设置画笔的形状
        mTextBgPaint.setAlpha(150);
        mTextBgPaint.setAntiAlias(true);//抗拒齿
        mTextBgPaint.setDither(true);// 防抖动 
        mTouchPaint = new Paint();
        mTouchPaint.setARGB(1, 50, 50, 50);
        mTouchPaint.setStyle(Paint.Style.FILL);
        init();//初始化各种数据
        mGestureDetector = new GestureDetector(new TouchGesture());
    }
    
    /**
     * Also called by clear to start over: it replaces every collection, resets each column height
     * to 0, and creates a new BitmapsCtrl with a pool count of 45. The bitmap window spans at most
     * 20 items.
     */
    private void init(){
        mListData = new ArrayList<PictureWallItem>();
        mListItemTop = new ArrayList<Integer>();
        mHashUrlItem = new HashMap<String, PictureWallItem>();
        mListHeight = new ArrayList<Integer>();
        for(int i=0;i<mDefaultColumn;i++)mListHeight.add(DEFAULT_HEIGHT);
        setOnTouchListener(this);
        mBitmapPoolCtrl = new BitmapsCtrl(getContext().getApplicationContext());
        mBitmapPoolCtrl.setPoolCount(45);
        mBitmapPoolCtrl.setLoadOverListener(new MGBitmapPool.OnLoadOverListener() {
            public void onLoadOver(String url, Bitmap bitmap) {
                //只刷新加载完成的图片所在区域
                if(mHashUrlItem.get(url)!=null){
                    invalidate(mHashUrlItem.get(url).mRect);
                }
            }
        });
    }
    //endregion
    
    //region 覆写事件
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
    
    public static interface OnPicItemClickListener{
        public void onItemClick(int index);
    }
    
    
    //endregion
    
    //region Public属性---外部方法以备外部的条件设置
    /*
     * 点击侦听器Set方法
     */
    public void setOnItemClickListener(OnPicItemClickListener listener){
        mItemClickListener = listener;
    }
    
    public void setElastic(ElasticScrollView elas){
        mElas = elas;
    }

    //endregion
    
    //region 清除
    //清空当前显示的范围和数据
    public void clear(){
        // Assumes the view already has layout params; its height goes back to 0 until new data
        // arrives.
        ViewGroup.LayoutParams par = getLayoutParams();
        par.height = DEFAULT_HEIGHT;
        setLayoutParams(par);
        mBitmapEnd = -1;
        mBitmapStart = -1;
        mCurStart = 0;
        mCurEnd = 0;
        if(mBitmapPoolCtrl != null){
            // Recycles the current pool before init replaces it with a new one.
            mBitmapPoolCtrl.recycleAll();
        }
        if(mListData != null){
            mListData.clear();
        }
        init();
    }
    //endregion
    
    //region 方法层
    /* 处理逻辑：当滚动停止时:
     * 1、根据ScrollY计算当前应显示的范围(mCurStart,mCurEnd)
     * 2、更新图片(updateImage)
     * onStop不作逻辑的处理，只是一个桥
     */
    @Override
    public void onStop(int scrollY) {
        updateScroll(scrollY);
    }
    
    //根据指定的Y坐标，看它现实哪些
    public void updateScroll(int y){
        // Example: with 100 items and a search hit of 20, mCurTop becomes 17, the draw window is
        // [0, 47) because 17-30 is clamped to 0, and the bitmap window is [12, 32). A hit of -1
        // (empty list or negative y) gives mCurTop 0.
        mCurTop = binarySearch(mListItemTop,y);
        mCurTop = Math.max(0, mCurTop-3);
        mDefaultEnd = Math.min(mListItemTop.size(), mCurTop+30);
        mDefaultStart  = Math.max(0,mCurTop-30);
        mCurEnd = Math.min(mListItemTop.size(),mCurTop+15);

        mCurStart  = Math.max(0,mCurTop-5);
        // Chooses which indices get updateImage. Scrolling up from [12,32) to [7,27) requests only
        // [7,12). Scrolling down to [17,37) requests [12,37), and already cached items in that
        // range are just invalidated. On the first call the old end is -1, so the whole new window
        // is requested.
        if(mCurStart!=mBitmapStart || mCurEnd!=mBitmapEnd){
            int drawStart = DEFAULT_INDEX;
            int drawEnd = DEFAULT_INDEX;
            if(mCurStart<mBitmapStart){
                drawStart = mCurStart;
                if(mCurEnd>mBitmapStart){
                    drawEnd = mBitmapStart;
                }else{
                    drawEnd = mCurEnd;
                }
            }else{
                drawEnd = mCurEnd;
                if(mCurStart>mBitmapEnd){
                    drawStart = mCurStart;
                }else{
                    drawStart = mBitmapStart;
                }
            }
            MGDebug.d("-------------- drawStart is " + drawStart);
            MGDebug.d("-------------- drawEnd is " + drawEnd);
            for(int i=drawStart;i<drawEnd;i++){
                updateImage(mListData.get(i).mUrl);
            }
            mBitmapStart = mCurStart;
            mBitmapEnd = mCurEnd;
        }
    }
    
    //图片外部接口：此方法增加到ArrayList中的数据，但并不刷新布局
    public void addMoreData(PictureWallItem itemBitmap){
        addData(itemBitmap,false);
    }
    
    public void addRefreshData(PictureWallItem item){
        addData(item,true);
    }

    /**
     * Example: if HOR_MARGIN is 15 on a 1080 px screen, the item width is (1080-30)/3 = 350. A
     * 700x1000 item scales by 0.5 to height 500; with heights [0,0,0] it goes to column 0 at rect
     * (0,0,350,500) and that column becomes 508. The next item goes to column 1 at left 365. This
     * neither resizes nor redraws the view; dataChange does that.
     */
    private void addData(PictureWallItem item,boolean isRefresh) {
        int minIndex = getMiniLayout();
        int left = getRectLeft(minIndex);
        if(DEFAULT_INDEX != left){
            int totalHeight = mListHeight.get(minIndex);
            int lyWidth = getItemWidth();
            int lyHeight = getItemHeight(item.mWidth,lyWidth,item.mHeight);
            item.mRect = new Rect(left, totalHeight, getItemWidth() + left, totalHeight + lyHeight);
            // A duplicate URL replaces the earlier map entry, but both items stay in mListData.
            mHashUrlItem.put(item.mUrl, item);
            mListItemTop.add(totalHeight);
            mListData.add(item);
            mListHeight.set(minIndex, totalHeight+lyHeight+8);//8为间隔
        }
    }
    
    /**
     * Sets the view's height to the tallest column, including its trailing 8 px gap, so the scroll
     * view can reach every item.
     */
    private void updateLayoutHeight(){
        mMaxLayoutIndex = getMaxLayout();//取得指定在列的最大高度
        mMaxLayoutHeight = mListHeight.get(mMaxLayoutIndex);
        ViewGroup.LayoutParams par = getLayoutParams();
        par.height = mMaxLayoutHeight;
        setLayoutParams(par);
    }
        
    //根据列索引(0,1,2)计算左边的位置
    private int getRectLeft(int index){
        return  (getItemWidth() + HOR_MARGIN)*index;
    }
    
    //计算出一个列的宽度：首先取得全局的宽度来计算目前的w
    public int getItemWidth(){
        // Uses the screen width rather than the view's width, so the wall is sized for the full
        // screen; integer division drops any remainder.
        int width = mUtils.getScreenTools().getScreenWidth();
        //3表示：列数，减去两列之间的两个HOR_MARGIN间距
        return (width-HOR_MARGIN-HOR_MARGIN)/3;
    }
    
    //计算按指定宽度所需的比率，从而求得指定的Height
    private int getItemHeight(int width,int lyWidth,int height) {
        // Scales the source height by the same ratio that maps the source width to the column
        // width. A source width of 0 makes the scale infinite, and the cast then yields
        // Integer.MAX_VALUE, or 0 when the height is also 0.
        float scale = (float)lyWidth/width;
        return (int)(height*scale);
    }
    
    //绘制可见范围内的条目，图片未加载时画默认图
    @Override
    public void onDraw(Canvas canvas) {
        // The size check stops stale draw bounds from indexing into the emptied list after clear,
        // because clear does not reset them.
        for(int i=mDefaultStart;i<mDefaultEnd && mListData.size()!=0;i++){
            Rect rect = mListData.get(i).mRect;
            Bitmap bitmap = mBitmapPoolCtrl.getBitmap(mListData.get(i).mUrl);
            mDiscount = mListData.get(i).mDiscount;
            // A bitmap that is absent or recycled by the pool gets the placeholder, and the
            // discount badge is drawn only over real bitmaps.
            if(bitmap==null || bitmap.isRecycled()){
                mDefaultNinePatch.draw(canvas, rect);
            }else{
                canvas.drawBitmap(bitmap, null, rect, mPaint);
                if(mDiscount!=null && mDiscount.length()!=0){
                    drawDiscount(canvas,rect);
                }
            }
        }
    }
     
    /**
     * Reads mDiscount, which onDraw sets just before calling, so the two calls must stay in this
     * order. The badge is anchored 5 dp inside the item's bottom-right corner and grows left and
     * up by the text bounds plus 5 dp of padding.
     */
    private void drawDiscount(Canvas canvas,Rect rect) {
        mDiscountOffset = mUtils.getScreenTools().dip2px(5);//5为折扣与边的距离
        mDiscountX = rect.right - mDiscountOffset;
        mDiscountY = rect.bottom - mDiscountOffset;

        mTextBgPaint.getTextBounds(mDiscount,0,mDiscount.length(),mRectText);
        
        mRectTextBg.bottom = mDiscountY;
        mRectTextBg.right = mDiscountX;
        int offset = mUtils.getScreenTools().dip2px(5);
        mRectTextBg.top = mDiscountY - mRectText.height() - offset;
        mRectTextBg.left = mDiscountX - mRectText.width() - offset;
        
        canvas.drawRoundRect(mRectTextBg, 10, 10, mTextBgPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(15);
        // The white text reuses mPaint, so the color and size set here stay on that paint for
        // later drawBitmap calls. The text is inset by half the padding, and its baseline is
        // lifted 3 px more.
        canvas.drawText(mDiscount, mRectTextBg.left+offset/2, mRectTextBg.bottom - offset/2-3  ,mPaint);
    }
    
    protected void drawOther(){
        
    }

    //按下后没有明显移动即视为点击
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mTouchX = (int)event.getX();
                mTouchY = (int)event.getY();
                mHasMove = false;
                mMoveCount = 0;
                break;
            case MotionEvent.ACTION_UP:
                mMoveCount = 0;
                if(!mHasMove){
                    click(mTouchX, mTouchY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Up to eleven MOVE events still count as a tap. The twelfth marks the gesture as
                // a move. The counter is reset on DOWN and on UP.
                if(mMoveCount++ > 10){
                    mHasMove = true;
                }
                break;
        }
        // Consuming every event keeps ACTION_MOVE and ACTION_UP of the same gesture coming to this
        // view.
        return true;
    }
    
    /*
     * 点击事件
     */
    private void click(int x, int y) {
        // Item rects and touch points are both in this view's coordinates. Only the bitmap window
        // is searched, and the first rect that contains the point wins.
        Rect touchRect = null;
        int index=0;
        for(int i=mCurStart;i<mCurEnd;i++){
            if(mListData.get(i).mRect.contains((x), (y))){
                touchRect = mListData.get(i).mRect;
                index = i;
                break;
            }
        }
        if(touchRect!=null){
            mMask.layout(touchRect.left, touchRect.top, touchRect.right, touchRect.bottom);
            mMask.setVisibility(View.VISIBLE);
            // After 600 ms the mask collapses again; its visibility stays VISIBLE.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    mMask.layout(0, 0, 0, 0);
                }
            }, 600);
            if(mItemClickListener!=null)mItemClickListener.onItemClick(index);
        }
    }

    //得到最小高度的列
    private int getMiniLayout(){
        // The strict comparison sends ties to the lowest index, so starting from [0,0,0] items
        // fill columns 0, 1 and 2 in turn.
        int min = Integer.MAX_VALUE;
        int index = 0;
        for(int i=0;i<mListHeight.size();i++){
            if(mListHeight.get(i)<min){
                index = i;
                min = mListHeight.get(i);
            }
        }
        return index;
    }

    //得到最大高度的列
    private int getMaxLayout(){
        // Ties go to the lowest index here too; any column of equal height gives the same result.
        int max = Integer.MIN_VALUE;
        int index = 0;
        for(int i=0;i<mListHeight.size();i++){
            if(mListHeight.get(i)>max){
                index = i;
                max = mListHeight.get(i);
            }
        }
        return index;
    }
    

    /**
     * A cached bitmap only needs a redraw of its rect. Otherwise the request is left to the pool,
     * whose load listener invalidates the rect once the bitmap arrives.
     */
    private void updateImage(String url){
        Bitmap map = mBitmapPoolCtrl.getBitmap(url);
        if(map!=null && !map.isRecycled()){
            invalidate(mHashUrlItem.get(url).mRect);
        }else{
            mBitmapPoolCtrl.reqBitmap(url);
        }
    }
    
    //二分法查找与指定值最接近的Top
    private int binarySearch(ArrayList<Integer> array,int value){
        // On an empty list mBinaryHigh is -1, so the loop is skipped and -1 is returned.
        if(value<0)
            return -1;
        // Lists of one or two entries return fixed indices without comparing any tops.
        if(array.size()==1)
            return 0;
        if(array.size()==2)
            return 1;
        mBinaryLow = 0;
        mBinaryMid = 0;
        mBinaryHigh = array.size()-1;
        // Example: for tops [0,100,200,300,400] and value 250, mid 2 is no closer than its right
        // neighbour, so low becomes 2. Then mid 3 ties with its left neighbour, which is closer
        // than the right, so high becomes 3. The range is now 1 wide and index 2 (top 200) is
        // returned.
        while(mBinaryLow<mBinaryHigh){
            if((mBinaryHigh-mBinaryLow)<2)
                return mBinaryLow;
            mBinaryMid = (mBinaryLow+mBinaryHigh)/2;
            mBinaryMidVal = Math.abs(array.get(mBinaryMid)-value);
            mBinaryMidRight = Math.abs(array.get(mBinaryMid+1)-value);
            mBinaryMidLeft = Math.abs(array.get(mBinaryMid-1)-value);
            if(mBinaryMidVal<mBinaryMidRight && mBinaryMidVal <mBinaryMidLeft)
                return mBinaryMid;
            if(mBinaryMidRight<mBinaryMidLeft){
                mBinaryLow = mBinaryMid;
                continue;
            }else if(mBinaryMidLeft<mBinaryMidRight){
                mBinaryHigh = mBinaryMid;
                continue;
            }
            if(mBinaryMidLeft-1>0){
                mBinaryHigh--;
                continue;
            }
            if(mBinaryMidRight+1<array.size()){
                mBinaryLow++;
                continue;
            }
        }
        return -1;
    }
    //endregion
    
    //region 数据层
    public static class PictureWallItem{
        public String mUrl;//图片的URL
        public String mId;//当前的ID
        public int mTop;//图片的Top（相对于整个Layout）
        public int mIndex;//图片的展现的实际索引位置（以Layout为准）
        /**
         * Set by addData in wall coordinates and used by onDraw, click and the load listener.
         */
        public Rect mRect;//当前的Rect，以供ondraw使用
        /**
         * mWidth and mHeight are the source size; addData scales the item by their ratio, so they
         * must be set before adding.
         */
        public int mWidth;//bitmap的Width
        public int mHeight;//bitmap的Height
        public String mDiscount;//折扣信息
    }
    //endregion
    
    //region 手势管理
    private class TouchGesture extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int x = (int)e.getX();
            int y = (int)e.getY();
            click(x,y);
            return true;
        }
    }
    //endregion
    
    //region initData
    
    /*
     * 数据更新：
     */
    public void initData(ArrayList<PictureWallItem> list){
        // Drops old positions, rects and pooled bitmaps before the new items are placed from the
        // top.
        clear();
        dataChange(list);
    }
    
    /**
     * Appends to the current wall without clearing it, places each item in list order, and then
     * refreshes the height and the windows.
     */
    public void dataChange(ArrayList<PictureWallItem> listItem) {
        for(int i=0;i<listItem.size();i++){
            addMoreData(listItem.get(i));
        }
        updateLayoutHeight();
        // Requires setElastic to have been called; this picks the windows for the current scroll
        // position and requests their bitmaps.
        onStop(mElas.getScrollY());
    }
    //endregion
    
}
