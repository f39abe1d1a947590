/*
 * Reads an NFC card's identifier and uses it either to return a card code to the screen that
 * opened this one or to fetch data for it. initViewAndData checks the adapter and builds a
 * single-top PendingIntent, onResume enables foreground dispatch so tags arrive through
 * onNewIntent, and onPause disables it again. onNewIntent turns the tag UID into cardCode, and
 * onCardRead routes it by the type extra, either straight back to the caller or to
 * HandheldScanCodePresenter, whose results arrive through the show* callbacks. The isWith flag
 * admits one card at a time and is cleared whenever a lookup returns nothing or fails. onResume
 * also probes the launching intent's tag by technology through resolvIntent and getresult.
 */
package com.ixterel.enterprises.mvp.ui.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.ixterel.enterprises.R;
import com.ixterel.enterprises.common.base.BaseActivity;
import com.ixterel.enterprises.common.nfc.Converter;
import com.ixterel.enterprises.common.util.ToastUtil;
import com.ixterel.enterprises.mvp.contract.HandheldScanCodeContract;
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu;
import com.ixterel.enterprises.mvp.model.entity.BtnInfo;
import com.ixterel.enterprises.mvp.model.entity.FormSub;
import com.ixterel.enterprises.mvp.model.entity.Menu;
import com.ixterel.enterprises.mvp.model.entity.Template;
import com.ixterel.enterprises.mvp.presenter.HandheldScanCodePresenter;
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HandheldNfcActivity extends BaseActivity<HandheldScanCodePresenter> implements HandheldScanCodeContract.IHandheldView {

    /**
     * Values read from the launch extras in getBundleExtras and served back through the getters
     * below; template is also forwarded to the page opened after a successful lookup.
     */
    private Template template;
    private AuthorityMenu authorityMenu;
    /**
     * Selects the route in onCardRead: cardStr, handheld, handheldWriteSampleCar or samplescan.
     */
    private String type;
    private List<FormSub> dataList;
    private Menu menu;
    /**
     * Card code being handled, set in onCardRead and returned by getCode; null until a card is
     * accepted.
     */
    private String result;
    private final static String TAG = "stickynotes";
    /**
     * Shared with CommandAsyncTask, which sends commands through it and closes it when done.
     */
    private NfcB nfcbTag;                                                                         // B卡
    private MifareClassic mfc;                                                                    // M1卡
    /**
     * Set true once initViewAndData has finished NFC setup; before that onNewIntent shows a busy
     * toast and drops the tag.
     */
    private boolean isNewIntent = false;
    /**
     * Busy flag: set when onCardRead accepts a card and cleared by the empty-result and failure
     * callbacks, so taps during a pending lookup are ignored.
     */
    private boolean isWith = false;
    /**
     * Tag from the intent being resolved; resolvIntent sets it before calling getresult, because
     * the IsoDep and NfcA branches read this field rather than their parameter.
     */
    private Tag tagFromIntent;
    private String cardCode;

    /**
     * Reads the launch extras by key; a key that is absent leaves the matching field null.
     */
    @Override
    public void getBundleExtras(Bundle extras) {
        template = extras.getParcelable("template");
        authorityMenu = extras.getParcelable("authorityMenu");
        type = extras.getString("type");
        dataList = extras.getParcelableArrayList("dataList");
        menu = extras.getParcelable("menu");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_handheld_nfc;
    }

    @Override
    public void initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity);
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity);
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle("");
        topBar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener(v -> finish());

        initNFCData();
        // Set only after initNFCData, so onNewIntent accepts tags once setup has run; it is set
        // even when initNFCData found no adapter.
        isNewIntent = true;
    }

    @Override
    public void initClick() {

    }


    /**
     * Identifier string from the most recent onNewIntent, before any reordering into cardCode.
     */
    String ex_id = "";
    /**
     * Comma-joined short names of the tag's technologies, rebuilt by getresult on every call.
     */
    String types = "";

    // 执行意图
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!isNewIntent) {
            Toast.makeText(this, "正在处理，请稍后重试...", Toast.LENGTH_SHORT).show();
            return;
        }
        // EXTRA_ID holds the tag UID bytes from the NFC dispatch; their string form from
        // Converter.getHexString is the basis of the card code.
        byte[] uid = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        ex_id = Converter.getHexString(uid, uid.length);
        // Strings longer than 8 characters are used as they are; shorter ones have their
        // two-character groups reversed.
        if (ex_id.length() > 8) {
            cardCode = ex_id;
        } else {
            // Reverses the order of the four two-character groups, e.g. "12345678" becomes
            // "78563412"; this branch expects 8 characters, since substring(6) needs at least 6.
            cardCode = ex_id.substring(6) + ex_id.substring(4, 6) + ex_id.substring(2, 4) + ex_id.substring(0, 2);
        }
        onCardRead(cardCode);

    }

    /**
     * Handles one card code: ignores it while isWith is set, otherwise stores it in result and
     * either returns it to the caller or starts a presenter request.
     */
    private void onCardRead(String result) {
        if (isWith) {
            return;
        }
        isWith = true;
        this.result = result;
        // With type "cardStr" the code goes straight back as the cardStr result extra and the
        // activity closes; for a type not listed here nothing is started and isWith stays set.
        if (TextUtils.equals(type, "cardStr")) {
            Intent intent = new Intent();
            intent.putExtra("cardStr", this.result);
            setResult(RESULT_OK, intent);
            finish();
        } else if (TextUtils.equals(type, "handheld")) {
            getPresenter().getSource();
        } else if (TextUtils.equals(type, "handheldWriteSampleCar")) {
            getPresenter().btnInterface();
        } else if (TextUtils.equals(type, "samplescan")) {
            getPresenter().getSourceSample();
        }
    }


    @Override
    public HandheldScanCodePresenter createPresenter() {
        return new HandheldScanCodePresenter();
    }

    @Override
    public Template getTemplate() {
        return template;
    }

    @Override
    public AuthorityMenu getAuthorityMenu() {
        return authorityMenu;
    }

    @Override
    public List<FormSub> getDataList() {
        return dataList;
    }

    /**
     * Returns the code stored by onCardRead; null before any card is accepted.
     */
    @Override
    public String getCode() {
        return result;
    }

    @Override
    public void showSourceSuccess(List<HashMap<String, Object>> dataMaps) {
        // A null or empty list counts as no data: the toast is shown and isWith cleared so the
        // next tap is handled.
        if (dataMaps == null || dataMaps.isEmpty()) {
            ToastUtil.showLong("暂无数据，请重试");
            isWith = false;
        } else {
            // The target page comes from the app page of the button info built from the menu's
            // button URLs: the two scrap steel values open ScrapSteelActivity with type 1 or 2,
            // secondaryDeduction opens SecondaryDeductionActivity, and any other value opens
            // HandheldDetailActivity.
            BtnInfo btnInfo = MenuHelper.INSTANCE.getBtnInfo(authorityMenu.getButtonUrls());
            Intent intent;
            if (TextUtils.equals(btnInfo.getAppPage(), "scrapSteel_grading")) {
                intent = new Intent(mActivity, ScrapSteelActivity.class);
                intent.putExtra("type", 1);
            } else if (TextUtils.equals(btnInfo.getAppPage(), "scrapSteel_replay")) {
                intent = new Intent(mActivity, ScrapSteelActivity.class);
                intent.putExtra("type", 2);
            } else if (TextUtils.equals(btnInfo.getAppPage(), "secondaryDeduction")) {
                intent = new Intent(mActivity, SecondaryDeductionActivity.class);
            } else {
                intent = new Intent(mActivity, HandheldDetailActivity.class);
            }
            intent.putExtra("title", authorityMenu.getTitle());
            intent.putExtra("template", template);
            // Only the first map of the list is forwarded; this activity then finishes so back
            // navigation skips it.
            intent.putExtra("dataMap", dataMaps.get(0));
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void showSourceSuccess(HashMap<String, Object> dataMap) {
        // Same routing as the list overload, forwarding the map itself; an empty map clears isWith
        // like an empty list.
        if (dataMap.isEmpty()) {
            ToastUtil.showLong("暂无数据，请重试");
            isWith = false;
        } else {
            BtnInfo btnInfo = MenuHelper.INSTANCE.getBtnInfo(authorityMenu.getButtonUrls());
            Intent intent;
            if (TextUtils.equals(btnInfo.getAppPage(), "scrapSteel_grading")) {
                intent = new Intent(mActivity, ScrapSteelActivity.class);
                intent.putExtra("type", 1);
            } else if (TextUtils.equals(btnInfo.getAppPage(), "scrapSteel_replay")) {
                intent = new Intent(mActivity, ScrapSteelActivity.class);
                intent.putExtra("type", 2);
            } else if (TextUtils.equals(btnInfo.getAppPage(), "secondaryDeduction")) {
                intent = new Intent(mActivity, SecondaryDeductionActivity.class);
            } else {
                intent = new Intent(mActivity, HandheldDetailActivity.class);
            }
            intent.putExtra("title", authorityMenu.getTitle());
            intent.putExtra("template", template);
            intent.putExtra("dataMap", dataMap);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void showSource1Success(HashMap<String, Object> dataMap) {

    }

    @Override
    public void showQrcCodeSuccess(String txt) {

    }

    @Override
    public HashMap<String, Object> getSubMap() {
        return null;
    }

    /**
     * Clearing isWith lets the next tap start a new lookup.
     */
    @Override
    public void showSourceFail() {
        isWith = false;
    }

    @Override
    public void showQrcCodeFail() {

    }

    @Override
    public void closePage() {
        finish();
    }

    IntentFilter[] mNdefExchangeFilters;
    PendingIntent mNfcPendingIntent;
    NfcAdapter mNfcAdapter;

    //判断手机是否支持NFC模块
    protected void initNFCData() {
        // Without an adapter the dialog's button closes the activity and the method returns before
        // init_NFC, leaving mNfcAdapter null so onResume and onPause skip their NFC calls.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter == null) {
            new AlertDialog.Builder(this).setMessage("")
                    .setPositiveButton("", (dialog, which) -> finish()).show();
            return;
        }
        // A disabled adapter only shows a dialog; setup continues regardless.
        if (!mNfcAdapter.isEnabled()) {
            new AlertDialog.Builder(this).setMessage("")
                    .setPositiveButton("", null).show();
        }
        init_NFC();
    }

    private void init_NFC() {
        // FLAG_ACTIVITY_SINGLE_TOP makes a dispatched tag reach this running instance through
        // onNewIntent rather than starting a new copy of the activity.
        mNfcPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                0);
        IntentFilter ndefDetected = new IntentFilter(
                NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            // addDataType throws the checked MalformedMimeTypeException, so it needs the try even
            // for this wildcard type.
            ndefDetected.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }
        IntentFilter techDetected = new IntentFilter(
                NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter tagDetected = new IntentFilter(
                NfcAdapter.ACTION_TAG_DISCOVERED);
        // Filters for NDEF, tech and tag discovery, in that order.
        mNdefExchangeFilters = new IntentFilter[]{ndefDetected, techDetected,
                tagDetected};
    }

    //需要为Activity设置pendingIntent，以便打开该Activity时先通过pendingIntent去获取标签id，继而获取标签的实例
    @Override
    protected void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            // Null filters and tech lists make foreground dispatch deliver every discovered tag to
            // this activity while it is resumed; it must be enabled again on each resume because
            // onPause disables it, and resolvIntent then inspects the intent that started the
            // activity.
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, null,
                    null);
            // 读取nfc标签信息
            resolvIntent(this.getIntent());
        }
    }

    private void toast(String text) {

    }

    private void resolvIntent(Intent intent) {
        // A null or unmatched action falls through every branch, since each constant is the
        // receiver of equals.
        String action = intent.getAction();
        toast(action);
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            NdefMessage[] msgs = null;
            // Messages are read from getIntent(), not from the parameter; the two are the same
            // object when called from onResume.
            Parcelable[] rawMsgs = getIntent().getParcelableArrayExtra(
                    NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];

                }
            } else {
                // When the intent has no NDEF messages, a one-record message with TNF_UNKNOWN and
                // empty type, id and payload is built, so msgs always holds at least one message.
                byte[] empty = new byte[] {};
                NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN,
                        empty, empty, empty);
                NdefMessage msg = new NdefMessage(
                        new NdefRecord[]{record});
                msgs = new NdefMessage[]{msg};
            }

        } else if ("android.nfc.action.TECH_DISCOVERED".equals(action)) {
            // The literal equals NfcAdapter.ACTION_TECH_DISCOVERED; the tag is stored in
            // tagFromIntent before getresult uses it.
            tagFromIntent = getIntent().getParcelableExtra(
                    NfcAdapter.EXTRA_TAG);
            getresult(tagFromIntent);

        } else if ("android.nfc.action.TAG_DISCOVERED".equals(action)) {
            // This value is overwritten when getresult rebuilds types.
            types = "Tag";
            tagFromIntent = getIntent().getParcelableExtra(
                    NfcAdapter.EXTRA_TAG);
            getresult(tagFromIntent);

        }
    }

    /**
     * Probes a tag by technology: collects its tech class names, then acts on the first match in a
     * fixed order, Ultralight, Classic, IsoDep, NfcB, NfcA, NfcF, NfcV, Ndef, NdefFormatable, so a
     * tag listing both NfcA and MifareUltralight takes the Ultralight branch.
     */
    private void getresult(Tag tag) {
        ArrayList<String> techList = new ArrayList<String>();
        String[] activeTechList;
        types = "";
        for (String tech : activeTechList = tag.getTechList()) {
            techList.add(tech);
            // Keeps the text after the last dot, e.g. android.nfc.tech.NfcA gives NfcA, so [NfcA,
            // MifareUltralight] builds "NfcA,MifareUltralight,".
            types += tech.substring(tech.lastIndexOf(".") + 1,
                    tech.length()) + ",";
        }
        // Drops the final comma, giving "NfcA,MifareUltralight"; this needs at least one
        // technology in the loop, or substring(0, -1) throws.
        types = types.substring(0, types.length() - 1); // 去掉尾部","
        if (techList.contains("android.nfc.tech.MifareUltralight")) {
            readTagUltralight(tag);

        } else if (techList.contains("android.nfc.tech.MifareClassic")) {
            readTagClassic(tag);
        } else if (techList.contains("android.nfc.tech.IsoDep")) {
            try {
                // Uses the tagFromIntent field, which resolvIntent sets to the same tag that was
                // passed in.
                IsoDep tech = IsoDep.get(tagFromIntent);
                tech.connect();
                // getSelectCommand with an empty AID gives the six bytes 00 A4 04 00 00 00, sent
                // here and once more below before the balance request.
                Log.d(TAG, HexToString(tech.transceive(getSelectCommand(new byte[]{}))));
                byte[] balanceData = {};
                tech.transceive(getSelectCommand(new byte[]{}));
                byte[] balanceRsp = tech.transceive(balanceData);
                Log.d(TAG, "balanceRsp:" + HexToString(balanceRsp));
                String balance;
                if (balanceRsp != null && balanceRsp.length > 4) {
                    // byteToInt folds the first 4 response bytes big-endian and the result is
                    // divided by 100, e.g. 00 00 30 39 gives 12345 and a balance of 123.45.
                    balance = String.valueOf((float) byteToInt(balanceRsp, 4) / 100);
                }
                tech.close();
            } catch (Exception e) {
                Log.e(TAG, "ERROR:" + e.getMessage());
            }

        } else if (techList.contains("android.nfc.tech.NfcB")) {
            //读身份证
            nfcbTag = NfcB.get(tag);
            // After connecting, the exchange runs in CommandAsyncTask off the main thread; the
            // task reads the nfcbTag field and closes it in onPostExecute, so the tag stays open
            // until the task ends.
            try {
                nfcbTag.connect();
                if (nfcbTag.isConnected()) {
                    System.out.println("");
                    Toast.makeText(getApplicationContext(), "身份证已连接",
                            Toast.LENGTH_SHORT).show();
                    new CommandAsyncTask().execute();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (techList.contains("android.nfc.tech.NfcA")) {
            toast("NfcA");
            NfcA tech = NfcA.get(tagFromIntent);
            try {
                tech.connect();
                if (tech.isConnected()) {
                    tech.transceive(new byte[]{});
                    tech.close();
                }
            } catch (Exception e) {

            }

        } else if (techList.contains("android.nfc.tech.NfcF")) {
            NfcF tech = NfcF.get(tag);
            try {
                tech.connect();
                // Sends a Read Without Encryption frame built for a one-byte IDm of 0 and 10
                // blocks; readWithoutEncryption gives the layout.
                tech.transceive(readWithoutEncryption(new byte[]{0},10));
                tech.close();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);

            }

        } else if (techList.contains("android.nfc.tech.NfcV")) {//Type5
            NfcV tech = NfcV.get(tag);
            try {
                if (tech != null) {
                    tech.connect();
                    if (tech.isConnected()) {

                        byte[] tagUid = tag.getId();
                        // A 12-byte command; System.arraycopy below writes the tag UID over the
                        // zeros from index 2, so an 8-byte UID fills indices 2 to 9 and leaves the
                        // last two bytes as they are.
                        byte[] command = new byte[]{
                                (byte) 0x22, // flags

                                (byte) 0x23, // command
                                (byte) 0x00, // parameters: data
                                (byte) 0x00, //
                                (byte) 0x00, //
                                (byte) 0x00, //
                                (byte) 0x00, //
                                (byte) 0x00, //
                                (byte) 0x00, //
                                (byte) 0x00, //
                                (byte) 0x00, //
                                (byte) 0x03, //

                        };
                        //         将tag的id添加到命令buffer的第2到第9个字节上;
                        System.arraycopy(tagUid, 0, command, 2, tagUid.length);
                        //         发起transceive请求；
                        tech.transceive(command);
                        tech.close();
                    }
                }
            } catch (IOException e) {

            }

        } else if (techList.contains("android.nfc.tech.Ndef")) {
            getNdefMessages(getIntent())[0].getRecords()[0].getPayload();

        } else if (techList.contains("android.nfc.tech.NdefFormatable")) {

            getNdefMessages(getIntent())[0].getRecords()[0].getPayload();
        }

    }

    /**
     * 读取M1卡Block内容
     */
    public String readTagClassic(Tag tag) {

        // The connection is kept in the mfc field and closed in the finally block on both success
        // and failure; after an exception the method returns null instead of the text.
        mfc = MifareClassic.get(tag);
        try {
            String metaInfo = "";
            //Enable I/O operations to the tag from this TagTechnology object.
            mfc.connect();
            int type = mfc.getType();
//            获取Detected tag 的 卡类型
            int sectorCount = mfc.getSectorCount();//获取扇区数
            String typeS = "";
            switch (type) {
                case MifareClassic.TYPE_CLASSIC:
                    typeS = "TYPE_CLASSIC";
                    break;
                case MifareClassic.TYPE_PLUS:
                    typeS = "TYPE_PLUS";
                    break;
                case MifareClassic.TYPE_PRO:
                    typeS = "";
                    break;
                case MifareClassic.TYPE_UNKNOWN:
                    typeS = "TYPE_UNKNOWN";
                    break;
            }
            metaInfo += typeS + "" + sectorCount + "" + mfc.getBlockCount()
                    + "个块" + "\n" + "存储空间: " + mfc.getSize() + "";

            // Each sector is authenticated with key A set to MifareClassic.KEY_DEFAULT; a sector
            // that refuses it gets only its header text and no block data.
            for (int j = 0; j < sectorCount; j++) {
                //Authenticate a sector with key A.
                boolean isOpen = mfc.authenticateSectorWithKeyA(j,
                        MifareClassic.KEY_DEFAULT);
                int bCount;
                int bIndex;
                if (isOpen) {
                    metaInfo += "Sector " + j + "";
                    // 1K的存储空间共有16个扇区，每个扇区由4块组成
                    // 每个扇区前3块16个字节为数据块（可读写）
                    // 最后一块为控制块
                    bCount = mfc.getBlockCountInSector(j);
                    // sectorToBlock gives the first block of the sector, e.g. sector 2 on a 1K
                    // card starts at block 8, so blocks 8 to 11 are read.
                    bIndex = mfc.sectorToBlock(j);
                    for (int i = 0; i < bCount; i++) {
                        byte[] data = mfc.readBlock(bIndex);
                        metaInfo += "Block " + bIndex + " : "
                                + ByteArrayToHexString(data) + "\n";
                        bIndex++;
                    }
                } else {
                    metaInfo += "Sector " + j + "";
                }
            }

            return metaInfo;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mfc != null) {
                try {
                    mfc.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * 将字节数组转化为字符串
     */
    private String ByteArrayToHexString(byte[] inarray) {
        // Each byte is masked with 0xff so negative bytes become 0 to 255, then split into its
        // high and low four bits, each indexing the 16-entry table; e.g. 0x35 gives 53, high part
        // 3, low part 5 and the text "35".
        int i, j, in;
        String[] hex = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
                "", "", "", "", "", ""};
        String out = "";
        for (j = 0; j < inarray.length; ++j) {
            in = inarray[j] & 0xff;
            i = (in >> 4) & 0x0f;
            out += hex[i];
            i = in & 0x0f;
            out += hex[i];
        }
        return out;
    }

    /**
     * 读取UL卡
     */
    public String readTagUltralight(Tag tag) {
        // readPages returns four pages (16 bytes) from the given index, so the reads at 0, 4, 8
        // and 12 cover pages 0 to 15; any exception is logged and the method returns an empty
        // string.
        String metaInfo = "";
        int pageBegin = 0;
        MifareUltralight mifare = MifareUltralight.get(tag);

        try {
            mifare.connect();
            byte[] Pages = mifare.readPages(pageBegin);
            metaInfo += "page1：" + ByteArrayToHexString(Pages) + ""
                    + String.valueOf(pageBegin + 4) + "\n";
            byte[] Pages1 = mifare.readPages(4);
            byte[] Pages2 = mifare.readPages(8);
            byte[] Pages3 = mifare.readPages(12);
            metaInfo += "page4:" + ByteArrayToHexString(Pages1) + "\n";
            metaInfo += "page8:" + ByteArrayToHexString(Pages2) + "\n";
            metaInfo += "page12：" + ByteArrayToHexString(Pages3) + "\n";
            return metaInfo;
        } catch (IOException e) {
            Log.e(TAG,
                    "IOException while writing MifareUltralight message...", e);
        } catch (Exception e) {
            Log.e(TAG,
                    "IOException while writing MifareUltralight message...", e);
        } finally {
            if (mifare != null) {
                try {
                    mifare.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing tag...", e);
                }
            }
        }
        return "";
    }

    /**
     * Builds a FeliCa frame whose first byte is its own length, written as 0 first and patched
     * once the frame is complete; e.g. a 1-byte idm with 10 blocks gives 1 + 1 + 1 + 1 + 2 + 1 +
     * 20 = 27 bytes, so smg[0] is 27, and write(int) keeps only the low 8 bits of blocks and i.
     */
    private byte[] readWithoutEncryption(byte[] idm, int blocks) throws IOException {
        ByteArrayOutputStream msg = new ByteArrayOutputStream(100);
        msg.write(0); // データ長(あとから代入)
        msg.write(0x06); // Felica Read Without Encryption コマンドコード
        msg.write(idm);
        msg.write(1); // サービス数(固定)
        msg.write(0x0f); // サービスコードリスト(リトルエンディアン)
        msg.write(0x09);
        msg.write(blocks); // ブロック数
        for (int i = 0; i < blocks; i++) {
            msg.write(0x80); // ブロックエレメント(2バイト固定)
            msg.write(i); // ブロック番号
        }
        byte[] smg = msg.toByteArray();
        smg[0] = (byte) smg.length;
        return smg;
    }

    /**
     * Disables the dispatch enabled in onResume; Android requires this before the activity leaves
     * the foreground, and it is skipped when no adapter was found.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
            mNfcAdapter.disableForegroundNdefPush(this);
        }
    }

    protected void dialog(String result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                HandheldNfcActivity.this);
        builder.setTitle("");
        builder.setIcon(android.R.drawable.btn_star);
        builder.setMessage(result);
        builder.setPositiveButton("", null);
        builder.show();
    }

    /**
     * ISO 14443-4 暂时只做了基础的Select, 执行ios14443-4的command
     */
    private byte[] getSelectCommand(byte[] aid) {
        // Lays out an ISO 7816-4 SELECT command in a buffer sized exactly 6 plus the AID length,
        // so array() returns just the command bytes; the AID length goes into Lc as a single byte.
        ByteBuffer command = ByteBuffer.allocate(6 + aid.length);
        command.put((byte) 0x00) // CLA Class
                .put((byte) 0xA4) // INS Instruction
                .put((byte) 0x04) // P1  Parameter 1
                .put((byte) 0x00) // P2  Parameter 2
                .put((byte) aid.length) // Lc (1 byte)
                .put(aid) // Data
                .put((byte) 0x00); // Le (1 byte)

        return command.array();
    }

    private String HexToString(byte[] data) {
        String hex = "";
        int size = data.length;
        for (int i = 0; i < size; i++) {
            hex += String.format("", data[i]);
        }
        return hex;
    }

    // Big-endian convert byte[] to int ，buff[0]被看成无符号数
    private int byteToInt(byte[] buff, int len) {
        // Shifts each byte in big-endian order, e.g. 00 00 30 39 with len 4 gives 12345; results
        // above 100000 or below -100000 have 0x80000000 subtracted, which in int arithmetic flips
        // the top bit, so 0x80000064 (-2147483548) becomes 100.
        int i = 0;
        for (int n = 0; n < len; n++) {
            i <<= 8;
            i |= buff[n] & 0xFF;
        }
        if (i > 100000) {
            return (i - 0x80000000);
        }
        if (i < -100000) {
            return (i - 0x80000000);
        }
        return i;
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    /**
     * For the sample scan route a non-empty map goes back to the caller as the dataMap result
     * extra; an empty one clears isWith so another card can be tried.
     */
    @Override
    public void showSourceSampleSuccess(HashMap<String, Object> resultMap) {
        if (resultMap.isEmpty()) {
            ToastUtil.showLong("暂无数据，请重试");
            isWith = false;
        } else {
            Intent intent = new Intent();
            intent.putExtra("dataMap", resultMap);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 在后台向B卡发送命令并记录返回数据
     */
    class CommandAsyncTask extends AsyncTask<Integer, Integer, String> {

        /**
         * Runs on a background thread, sending commands to nfcbTag one after another and recording
         * each command and response; an IOException stops the sequence and the text gathered so
         * far is returned.
         */
        @Override
        protected String doInBackground(Integer... params) {
            byte[] command = null;
            byte[] response = null;
            StringBuffer metainfo = new StringBuffer();
            try {
                command = new byte[]{};
                response = nfcbTag.transceive(command);
                metainfo.append("" + ByteArrayToHexString(command) + "\n");
                metainfo.append("" + ByteArrayToHexString(response) + "\n");
                command = new byte[]{};
                response = nfcbTag.transceive(command);
                metainfo.append("" + ByteArrayToHexString(command) + "\n");
                metainfo.append("" + ByteArrayToHexString(response) + "\n");
                metainfo.append("");
                command = new byte[]{};
                response = nfcbTag.transceive(command);
                metainfo.append("" + ByteArrayToHexString(command) + "\n");
                metainfo.append("" + ByteArrayToHexString(response) + "\n");

                command = new byte[]{};
                response = nfcbTag.transceive(command);
                metainfo.append("" + ByteArrayToHexString(command) + "\n");
                metainfo.append("" + ByteArrayToHexString(response) + "\n");

                command = new byte[]{};
                response = nfcbTag.transceive(command);
                metainfo.append("" + ByteArrayToHexString(command) + "\n");
                metainfo.append("" + ByteArrayToHexString(response) + "\n");

                command = new byte[]{};
                response = nfcbTag.transceive(command);
                metainfo.append("" + ByteArrayToHexString(command) + "\n");
                metainfo.append("" + ByteArrayToHexString(response) + "\n");

                command = new byte[]{};
                response = nfcbTag.transceive(command);
                metainfo.append("" + ByteArrayToHexString(command) + "\n");
                metainfo.append("" + ByteArrayToHexString(response) + "\n");
            } catch (IOException e) {
                e.printStackTrace();

            }
            return metainfo.toString();
        }

        /**
         * Runs on the main thread after doInBackground and closes the connection opened in
         * getresult.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                nfcbTag.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns NDEF messages only for TAG_DISCOVERED or NDEF_DISCOVERED intents, building the same
     * one-empty-record message when the intent carries none; any other action logs, finishes the
     * activity and returns null.
     */
    NdefMessage[] getNdefMessages(Intent intent) {
        NdefMessage[] msgs = null;
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent
                    .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
            } else {
                byte[] empty = new byte[0];
                NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN,
                        empty, empty, empty);
                NdefMessage msg = new NdefMessage(new NdefRecord[]{record});
                msgs = new NdefMessage[]{msg};
            }
        } else {
            Log.d(TAG, "Unknown intent.");
            finish();
        }
        return msgs;
    }

}
