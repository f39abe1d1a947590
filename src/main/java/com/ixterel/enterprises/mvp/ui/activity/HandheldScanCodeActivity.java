/*
 * Screen that reads a barcode from a handheld device's built-in scanner and routes the result
 * according to the type extra. The device brand picks the scanner. Speedata delivers codes through
 * a listener set up in initViewAndData. Urovo, SEUIC and UNIS deliver broadcasts to receivers that
 * resumeScan registers and pauseScan removes, guarded by mReceiverTag. Every scan path ends in
 * scanSuccess, which stores the code and asks the presenter to resolve it. The show* callbacks
 * then return a result to the caller, open a follow-up screen, or call resumeScan so the user can
 * scan again.
 */
package com.ixterel.enterprises.mvp.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.scandecode.ScanDecode;
import com.scandecode.inf.ScanInterface;
import com.ixterel.enterprises.R;
import com.ixterel.enterprises.common.base.BaseActivity;
import com.ixterel.enterprises.common.util.BrandUtil;
import com.ixterel.enterprises.common.util.FileUtil;
import com.ixterel.enterprises.common.util.ToastUtil;
import com.ixterel.enterprises.mvp.contract.HandheldScanCodeContract;
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu;
import com.ixterel.enterprises.mvp.model.entity.BtnInfo;
import com.ixterel.enterprises.mvp.model.entity.FormSub;
import com.ixterel.enterprises.mvp.model.entity.Menu;
import com.ixterel.enterprises.mvp.model.entity.Template;
import com.ixterel.enterprises.mvp.presenter.HandheldScanCodePresenter;
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper;

import java.util.HashMap;
import java.util.List;

public class HandheldScanCodeActivity extends BaseActivity<HandheldScanCodePresenter>
        implements HandheldScanCodeContract.IHandheldView {

    /**
     * Filled from the launch extras in getBundleExtras; type selects the branch showQrcCodeSuccess
     * takes, and the others are exposed through the view getters or forwarded to the next screen.
     */
    private String type;
    private Template template;
    private AuthorityMenu authorityMenu;
    private Menu menu;
    /**
     * Raw HashMap because it comes back from getSerializable; it is handed on unchanged to
     * SubmitActivity.
     */
    private HashMap subMap;

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public HashMap<String, Object> getSubMap() {
        return subMap;
    }

    @Override
    public void getBundleExtras(Bundle extras) {
        // A missing key leaves the field null; the type values acted on are handheld, scan,
        // scanPage, samplescan and listScanCode.
        type = extras.getString("type");
        template = extras.getParcelable("template");
        authorityMenu = extras.getParcelable("authorityMenu");
        menu = extras.getParcelable("menu");
        subMap = (HashMap) extras.getSerializable("subMap");
    }

    @Override
    public void initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity);
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity);

        QMUITopBarLayout mTopBar = findViewById(R.id.topbar);
        mTopBar.setTitle("扫一扫");
        mTopBar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener(v -> finish());

        // Fetched before any scanner is set up because every scan callback vibrates through it.
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if (BrandUtil.INSTANCE.isSpeedata()) {
            // Speedata scanners report through a listener rather than a broadcast, so they are
            // started once here and resumeScan and pauseScan leave them alone; the raw-byte
            // callback is empty, so only the string form is used.
            speedata_scanDecode = new ScanDecode(HandheldScanCodeActivity.this);
            speedata_scanDecode.initService("true");
            speedata_scanDecode.getBarCode(new ScanInterface.OnScanListener() {
                @Override
                public void getBarcode(String barcode) {
                    mVibrator.vibrate(100);
                    scanSuccess(barcode);
                }

                @Override
                public void getBarcodeByte(byte[] barcode) {
                }
            });
        }
    }

    /**
     * getQrcCode takes no argument, so the whitespace-stripped code must already be in the field
     * that getCode returns before the presenter is called.
     */
    private void scanSuccess(String code) {
        this.code = FileUtil.INSTANCE.removeWhiteSpace(code);
        getPresenter().getQrcCode();
    }

    @Override
    public void initClick() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_handheld_scan_code;
    }

    @Override
    public HandheldScanCodePresenter createPresenter() {
        return new HandheldScanCodePresenter();
    }

    @Override
    protected void onResume() {
        // Scanning is re-armed whenever the screen returns to the foreground and disarmed in
        // onPause, so brand broadcasts are not received while the screen is paused.
        super.onResume();
        resumeScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseScan();
    }

    private ScanInterface speedata_scanDecode;
    private Vibrator mVibrator;
    private ScanManager urovo_scanManager;
    /**
     * True while a brand receiver is registered. It makes repeated calls to resumeScan or
     * pauseScan harmless, which matters because unregisterReceiver throws for a receiver that is
     * not registered and both methods are called from several places.
     */
    private boolean mReceiverTag = false;

    private void resumeScan() {
        if (mReceiverTag) {
            return;
        }
        mReceiverTag = true;

        if (BrandUtil.INSTANCE.isUrovo()) {
            // The Urovo scanner and SoundPool are recreated on every resume; the receiver plays
            // the sound id loaded here on each scan.
            urovo_scanManager = new ScanManager();
            urovo_scanManager.openScanner();
            urovo_scanManager.switchOutputMode(0);
            urovo_soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
            urovo_soundId = urovo_soundPool.load("/etc/Scan_new.ogg", 1);

            IntentFilter filter = new IntentFilter();
            // intent action name and data string tag configured on the scanner
            int[] idbuf = new int[]{200000, 200002};
            String[] value_buf = urovo_scanManager.getParameterString(idbuf);
            // If the scanner reports no action name (a null array, or a null or empty first
            // entry), the receiver listens on the default decode action instead.
            if (value_buf != null && value_buf[0] != null && !value_buf[0].equals("")) {
                filter.addAction(value_buf[0]);
            } else {
                filter.addAction("android.intent.ACTION_DECODE_DATA");
            }
            registerReceiver(urovo_scanReceiver, filter);
        } else if (BrandUtil.INSTANCE.isSEUIC()) {
            // Configures the SEUIC scanner service to send results as broadcasts with action
            // seuic_SCANACTION and the code under the extra key scannerdata, which is what
            // seuic_receiver reads.
            Intent intent = new Intent("com.android.scanner.service_settings");
            intent.putExtra("action_barcode_broadcast", seuic_SCANACTION);
            intent.putExtra("barcode_send_mode", "BROADCAST");
            intent.putExtra("key_barcode_broadcast", "scannerdata");
            intent.putExtra("sound_play", true);
            intent.putExtra("viberate", true);
            sendBroadcast(intent);
            IntentFilter filterr = new IntentFilter(seuic_SCANACTION);
            filterr.setPriority(Integer.MAX_VALUE);
            registerReceiver(seuic_receiver, filterr);
        } else if (BrandUtil.INSTANCE.isUNIS()) {
            // A fresh receiver is created on each resume, and pauseScan unregisters that same
            // instance.
            unis_receiver = new DecodeWedgeIntentReceiver();
            IntentFilter decodeIntentFilter = new IntentFilter();
            decodeIntentFilter.addAction("com.android.decodewedge.decode_action");
            registerReceiver(unis_receiver, decodeIntentFilter);
        }
    }

    private void pauseScan() {
        if (!mReceiverTag) {
            return;
        }
        mReceiverTag = false;
        // Each branch undoes the registration made by the matching branch of resumeScan, so the
        // brand checks must answer the same way in both methods.
        if (BrandUtil.INSTANCE.isUrovo()) {
            if (urovo_scanManager != null) {
                urovo_scanManager.stopDecode();
            }
            unregisterReceiver(urovo_scanReceiver);
        } else if (BrandUtil.INSTANCE.isSEUIC()) {
            unregisterReceiver(seuic_receiver);
        } else if (BrandUtil.INSTANCE.isUNIS()) {
            unregisterReceiver(unis_receiver);
        }
    }

    /**
     * Last code: scanSuccess stores the stripped raw scan, and showQrcCodeSuccess overwrites it
     * with the code the presenter resolved.
     */
    private String code;

    @Override
    public Template getTemplate() {
        return template;
    }

    @Override
    public AuthorityMenu getAuthorityMenu() {
        return authorityMenu;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public void showQrcCodeSuccess(String code) {
        // An empty result re-arms scanning so the user can try again, because the broadcast
        // receivers pause scanning before calling scanSuccess.
        if (code.isEmpty()) {
            ToastUtil.showLong("暂无数据，请重试");
            resumeScan();
        } else {
            this.code = code;

            // scan and listScanCode hand the code back to the caller as barcodeStr; handheld,
            // scanPage and samplescan ask the presenter for matching source data; any other type
            // does nothing here.
            if (TextUtils.equals(type, "handheld")) {
                getPresenter().getSource();
            } else if (TextUtils.equals(type, "scan")) {
                Intent intent = new Intent();
                intent.putExtra("barcodeStr", this.code);
                setResult(RESULT_OK, intent);
                finish();
            } else if (TextUtils.equals(type, "scanPage")) {
                getPresenter().getSource1();
            } else if (TextUtils.equals(type, "samplescan")) {
                getPresenter().getSourceSample();
            } else if (TextUtils.equals(type, "listScanCode")) {
                Intent intent = new Intent();
                intent.putExtra("barcodeStr", this.code);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void showQrcCodeFail() {

    }

    @Override
    public void showSourceSuccess(List<HashMap<String, Object>> dataList) {
        // With no rows there is nothing to open, so scanning resumes.
        if (dataList == null || dataList.isEmpty()) {
            ToastUtil.showLong("暂无数据，请重试");
            resumeScan();
        } else {
            // The destination comes from the app page in the menu's button info.
            // scrapSteel_grading and scrapSteel_replay open ScrapSteelActivity with type 1 or 2,
            // secondaryDeduction opens SecondaryDeductionActivity, and anything else opens
            // HandheldDetailActivity.
            BtnInfo info = MenuHelper.INSTANCE.getBtnInfo(authorityMenu.getButtonUrls());
            Intent mIntent = null;
            if (TextUtils.equals(info.getAppPage(), "scrapSteel_grading")) {
                mIntent = new Intent(mActivity, ScrapSteelActivity.class);
                mIntent.putExtra("type", 1);
            } else if (TextUtils.equals(info.getAppPage(), "scrapSteel_replay")) {
                mIntent = new Intent(mActivity, ScrapSteelActivity.class);
                mIntent.putExtra("type", 2);
            } else if (TextUtils.equals(info.getAppPage(), "secondaryDeduction")) {
                mIntent = new Intent(mActivity, SecondaryDeductionActivity.class);
            } else {
                mIntent = new Intent(mActivity, HandheldDetailActivity.class);
            }
            mIntent.putExtra("title", authorityMenu.getTitle());
            mIntent.putExtra("template", template);
            // Only the first row is forwarded; if three rows come back, the second and third are
            // dropped.
            mIntent.putExtra("dataMap", dataList.get(0));
            startActivity(mIntent);
            finish();
        }
    }

    @Override
    public void showSourceSampleSuccess(HashMap<String, Object> dataMap) {
        // Sample lookups return the map to the calling screen instead of opening a new one.
        if (dataMap.isEmpty()) {
            ToastUtil.showLong("暂无数据，请重试");
            resumeScan();
        } else {
            Intent intent = new Intent();
            intent.putExtra("dataMap", dataMap);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void showSourceSuccess(HashMap<String, Object> dataMap) {
        // Same routing as the list overload, but the whole map is forwarded.
        if (dataMap.isEmpty()) {
            ToastUtil.showLong("暂无数据，请重试");
            resumeScan();
        } else {
            BtnInfo info = MenuHelper.INSTANCE.getBtnInfo(authorityMenu.getButtonUrls());
            Intent mIntent = null;
            if (TextUtils.equals(info.getAppPage(), "scrapSteel_grading")) {
                mIntent = new Intent(mActivity, ScrapSteelActivity.class);
                mIntent.putExtra("type", 1);
            } else if (TextUtils.equals(info.getAppPage(), "scrapSteel_replay")) {
                mIntent = new Intent(mActivity, ScrapSteelActivity.class);
                mIntent.putExtra("type", 2);
            } else if (TextUtils.equals(info.getAppPage(), "secondaryDeduction")) {
                mIntent = new Intent(mActivity, SecondaryDeductionActivity.class);
            } else {
                mIntent = new Intent(mActivity, HandheldDetailActivity.class);
            }
            mIntent.putExtra("title", authorityMenu.getTitle());
            mIntent.putExtra("template", template);
            mIntent.putExtra("dataMap", dataMap);
            startActivity(mIntent);
            finish();
        }
    }

    @Override
    public void showSourceFail() {
        // A failed lookup re-arms the scanner so another code can be read.
        resumeScan();
    }

    @Override
    public void showSource1Success(HashMap<String, Object> dataMap) {
        if (dataMap.isEmpty()) {
            ToastUtil.showLong("暂无数据，请重试");
            resumeScan();
        } else {
            // This path opens SubmitActivity with the menu and subMap from the launch extras, and
            // also sets RESULT_OK without data for the screen that started this one.
            Intent mIntent = new Intent(mActivity, SubmitActivity.class);
            mIntent.putExtra("menu", menu);
            mIntent.putExtra("subMap", subMap);
            mIntent.putExtra("dataMap", dataMap);
            startActivity(mIntent);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void closePage() {

    }

    @Override
    public List<FormSub> getDataList() {
        return null;
    }

    private DecodeWedgeIntentReceiver unis_receiver;
    /**
     * Action name given to the SEUIC service in resumeScan; seuic_receiver reacts only to
     * broadcasts with this action.
     */
    private final String seuic_SCANACTION = "com.ixterel.enterprises.seuic.scannertestreciever";
    private final BroadcastReceiver seuic_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without scannerdata is ignored and scanning stays armed. Otherwise
            // scanning is paused before the code is handled, so no second scan arrives while the
            // presenter is working.
            if (intent.getAction().equals(seuic_SCANACTION)) {
                String Text = intent.getStringExtra("scannerdata");
                if (Text == null) {
                    return;
                }
                mVibrator.vibrate(100);//震动100ms
                pauseScan();
                scanSuccess(Text);
            }
        }
    };

    private SoundPool urovo_soundPool = null;
    private int urovo_soundId;
    private static final String ACTION_DECODE = "com.android.decodewedge.decode_action";

    /**
     * Sound and vibration fire before the barcode extra is checked, so even a broadcast with no
     * data gives feedback.
     */
    private BroadcastReceiver urovo_scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            urovo_soundPool.play(urovo_soundId, 1, 1, 0, 0, 1);
            mVibrator.vibrate(100);//震动100ms
            byte[] barcode;
            int barCodeLen;
            barcode = intent.getByteArrayExtra("barcode");
            barCodeLen = intent.getIntExtra("length", 0);
            if (barcode == null) {
                return;
            }
            // The reported length is clamped to the array: length 20 with a 12-byte array reads 12
            // bytes, while a missing length extra defaults to 0 and gives an empty string.
            if (barCodeLen < 0 || barCodeLen > barcode.length) {
                barCodeLen = barcode.length;
            }
            // Bytes are decoded with the platform default charset.
            String barcodeStr = new String(barcode, 0, barCodeLen);
            pauseScan();
            scanSuccess(barcodeStr);
        }
    };

    private class DecodeWedgeIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts with another action, or with no barcode string extra, are ignored and
            // scanning stays armed.
            if (intent.getAction().equals("com.android.decodewedge.decode_action")) {
                String barcode = intent.getStringExtra("com.android.decode.intentwedge.barcode_string");
                if (barcode == null) {
                    return;
                }

                //震动100ms  （Vibrate for 100ms）
                mVibrator.vibrate(100);
                pauseScan();
                // Newline characters are removed before the code reaches scanSuccess.
                barcode = barcode.replace("\n", "");
                scanSuccess(barcode);
            }
        }
    }
}
