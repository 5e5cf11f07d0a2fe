/*
 * Manages one location slot of a box device. It shows the slot's commodity and lets the user add,
 * change or remove it and change its count through box-setting API calls. It also records,
 * uploads, plays and deletes a voice clip for the slot. Most requests share one shape: show a
 * loading dialog, post a map with a one-based Location, then update the views on response code "1"
 * or show a toast otherwise. A recording passes through the touch listener, durationTimer,
 * finishRecording, handler messages 2 and 3, uploadRecordFile and saveRecordUrl; one RecordHandler
 * carries every timer and loop, so clearing it stops them all.
 */
package com.norterix.Ebox.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norterix.Ebox.FileWatcher;
import com.norterix.Ebox.PreferenceStore;
import com.norterix.Ebox.RecorderController;
import com.norterix.Ebox.dialog.CategoryDialog;
import com.norterix.Ebox.dialog.CommodityDetailDialog;
import com.norterix.Ebox.entity.EBoxAdInfo;
import com.norterix.Ebox.entity.EboxCategoryEntity;
import com.norterix.Ebox.entity.EboxCommodityCategoryEnity;
import com.norterix.Ebox.entity.EboxCommodityTeamEntity;
import com.norterix.Ebox.entity.EboxEntity;
import com.norterix.Ebox.entity.EboxInfoDataEntity;
import com.norterix.Ebox.widget.RecorderGradientView;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.Session;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseFragment;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.ImageLoader2;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.Logger;
import com.norterix.utils.PriceFormatter2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements CategoryDialogListener so a pick in the category dialog comes back through
 * onCommodityChosen, and RecorderListener so playback start, completion and errors from the
 * RecorderController arrive as the three onPlay callbacks.
 */
public class EboxHomeGoodsInfoFragment extends BaseFragment implements CategoryDialog.CategoryDialogListener, RecorderController.RecorderListener
{
    /**
     * Told of icon changes by showCommodity: the slot index with the picture URL, "http:" when the
     * picture is empty, or null when the commodity is removed.
     */
    private IconListener iconListener;
    private LinearLayout commodityLayout;
    private SimpleDraweeView commodityImage;
    private TextView commodityNameText;
    private TextView standardText;
    private ImageView recordButton;
    private RecorderGradientView recorderPrompt;
    private ImageView deleteRecordButton;
    private TextView priceText;
    private ImageView reduceButton;
    private TextView countText;
    private ImageView addButton;
    private String deviceId = "";
    /**
     * Zero-based slot index; every request sends it as Location plus one, so index 0 goes out as
     * "1". onResume also compares it with the session team's index.
     */
    private int locationIndex = 0;
    /**
     * Id of the commodity now in the slot, or "" after a removal; sent as CommodityId by the
     * count, delete and record requests.
     */
    private String commodityId = "";
    /**
     * Local copy of the count, changed before each count request and rolled back if that request
     * fails.
     */
    private int commodityCount = 0;
    private RecorderController recorder;
    /**
     * Set by durationTimer when it ends a recording on its own, so the following ACTION_UP does
     * not finish it a second time; ACTION_UP clears it.
     */
    private boolean recordTooLong = false;
    private long recordStartTime;
    private long recordStopTime;
    /**
     * True when a recording could not start or was cancelled, so ACTION_UP resets the prompt
     * instead of finishing.
     */
    private boolean recordCancelled = false;
    private LinearLayout noCommodityLayout;
    /**
     * Bean shown by refreshCommodity; set from outside through setCommodity, or rebuilt by
     * applyCommodityEntity after an add, a replace or a dialog pick.
     */
    private EboxInfoDataEntity.CommoditysBean commodity;
    private ImageView coverImage;
    /**
     * Optional meter and timer UI driven by this fragment; every use is null-checked, so recording
     * and playback also run with none set.
     */
    RecordControl recordControl;
    /**
     * Shared by durationTimer, playbackTicker, the message loops and the upload sequence;
     * removeCallbacksAndMessages(null) on it stops all of them together.
     */
    private RecordHandler handler = new RecordHandler(getActivity());
    /**
     * Final path of this slot's clip; a new recording is written to tempRecordPath and renamed to
     * this path only after the server stores its URL.
     */
    private String recordFilePath = "";
    private String tempRecordPath = "";
    /**
     * Preference key for the uploaded clip URL; the play click plays only while a non-empty value
     * is stored under it.
     */
    private String recordKey = "";

    /**
     * Restores the play button, then calls stopRecording, which resets the icon, ends the message
     * 1 meter loop and stops the player.
     */
    @Override
    public void onPlayComplete() {
        Logger.debug("ebox", "录音播放完成回调setPlayOnCompleteListener---run");
        recordButton.setEnabled(true);
        stopRecording();
    }

    /**
     * A playback failure is treated as a broken local clip: both buttons are disabled and
     * deleteLocalRecord clears the stored URL and removes the file, so the play click refuses
     * until a new recording is saved.
     */
    @Override
    public void onPlayError() {
        Logger.debug("ebox", "播放录音发生错误");
        showToast("录音文件已被损坏");
        recordButton.setEnabled(false);
        deleteRecordButton.setEnabled(false);
        if (recordControl != null) {
            recordControl.stopSoundMeter();
            recordControl.stopTimer();
        }
        deleteLocalRecord();
        recorder.stopPlaying();
        handler.removeCallbacksAndMessages(null);
        recordButton.setImageResource(R.drawable.ebox_recorder_play_disabled);
    }

    /**
     * Re-enables the button that the play click disabled, then starts the meter in state 2 with
     * the clip length plus one, and message 1, which reposts itself every 100 ms until the handler
     * is cleared.
     */
    @Override
    public void onPlayStart() {
        Logger.debug("ebox", "开始播放录音");
        if (recordControl != null) {
            Logger.debug("ebox", "播放录音的时长-" + recorder.getDuration());
            recordButton.setEnabled(true);
            recordControl.startSoundMeter();
            recordControl.setRecordState(2, recorder.getDuration() + 1);
            handler.sendEmptyMessageDelayed(1,100L);
            recordControl.startTimer();
        }
    }

    /**
     * Runs during recording, posted on ACTION_DOWN: feeds the recorder's live amplitude to the
     * meter and reposts itself every 200 ms until finishRecording or ACTION_CANCEL removes it.
     */
    private Runnable playbackTicker = new Runnable()
    {
        public void run()
        {
            if (recordControl != null)
            {
                recordControl.setAmplitude(recorder.getAmplitude());
                Logger.debug("ebox", "录音的声音频率："+recorder.getAmplitude());
                handler.postDelayed(playbackTicker, 200L);
            }
        }
    };

    /**
     * Stores the device id under "param2" and the slot index under "param3"; onCreate reads the
     * same keys back.
     */
    public static EboxHomeGoodsInfoFragment newInstance(String deviceId, int index)
    {
        EboxHomeGoodsInfoFragment fragment = new EboxHomeGoodsInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("param2", deviceId);
        bundle.putInt("param3", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Applies a commodity chosen on another screen and left in the Session. Only the fragment
     * whose locationIndex equals the team's index acts: it adds when getCommodityIsNull is 0 and
     * replaces when it is 1. The session value is then set to null so it is not applied again on a
     * later resume; any other flag value is dropped without a request.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Session.getInstance().getEboxCommodityTeam() != null) {
            EboxCommodityTeamEntity team = Session.getInstance().getEboxCommodityTeam();
            if (locationIndex == team.getIndex()) {
                Logger.debug("ebox", "EboxHomeGoodsInfoFragment--onResume" + locationIndex);
                int isNull = Session.getInstance().getEboxCommodityTeam().getCommodityIsNull();
                if (0 == isNull)//添加
                {
                    createCommodity(team);
                } else if (1 == isNull)//更换
                {
                        replaceCommodity(team);
                    }
                Session.getInstance().setEboxCommodityTeam((EboxCommodityTeamEntity)null);
            }
        }
    }

    /**
     * Derives the slot's three names from the arguments: for device "D1" and index 2 the final
     * clip is recordDir + "D1_key_2.mp3", the temporary clip is recordDir + "2.mp3" and the
     * preference key is "D1_key_2.mp3". Without arguments all three stay empty strings.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceId = this.getArguments().getString("param2");
            locationIndex = this.getArguments().getInt("param3");
            recordFilePath = EboxHomeFragment.recordDir + deviceId + "_key_" + locationIndex +".mp3";
            tempRecordPath = EboxHomeFragment.recordDir + locationIndex +".mp3";
            recordKey = deviceId + "_key_" + locationIndex +".mp3";
            Logger.debug("ebox", "EboxHomeGoodsInfoFragment_deviceid" + deviceId + "index" + locationIndex);
        }

    }

    /**
     * Inflates the layout and wires it through initViews, which also creates the recorder and
     * fills the views from any commodity already set.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_ebox_home_goods_info, container, false);
        initViews();

        return rootView;
    }

    @Override
    public void onCreateView()
    {
    }

    @Override
    public void onPageReady()
    {
    }

    private String detailUrl = "";

    /**
     * Finds every view and attaches its listener; refreshCommodity runs last, so a commodity
     * passed to setCommodity before the view existed is shown here.
     */
    private void initViews()
    {
        commodityLayout = (LinearLayout)rootView.findViewById(R.id.ebox_show_commodity_layout);
        commodityImage = (SimpleDraweeView)rootView.findViewById(R.id.ebox_home_commodity_img);
        // The image and the name both open the same detail dialog, built from the current bean.
        commodityImage.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        CommodityDetailDialog dialog = new CommodityDetailDialog(context, deviceId, commodity);
                                        dialog.show();

                                    }
                                }
        );
        commodityNameText = (TextView)rootView.findViewById(R.id.ebox_home_commodity_name);
        commodityNameText.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {


                                        CommodityDetailDialog dialog = new CommodityDetailDialog(context, deviceId, commodity);
                                        dialog.show();

                                    }
                                }
        );
        standardText = (TextView)rootView.findViewById(R.id.ebox_commodity_standard_text);
        priceText = (TextView)rootView.findViewById(R.id.ebox_commodity_price_text);
        reduceButton = (ImageView)rootView.findViewById(R.id.ebox_reduce_commodity_btn);
        coverImage = (ImageView)rootView.findViewById(R.id.ebox_home_commodity_cover);
        reduceButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Disabled at once so a second tap cannot send another decrease before
                        // this one returns; decreaseCount's callbacks re-enable it when the count
                        // allows.
                        reduceButton.setEnabled(false);
                        // Playback is stopped before any count, delete or change action on the
                        // slot.
                        stopRecordingIfActive();
                        decreaseCount();
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.bearpaw.reducecommoditycount.click").setYgm_action_tag(deviceId).setYgm_action_referrer_tag(commodityId));
                    }
                }
        );
        countText = (TextView)rootView.findViewById(R.id.ebox_commodity_num_text);
        addButton = (ImageView)rootView.findViewById(R.id.ebox_add_commodity_btn);
        addButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        stopRecordingIfActive();
                        increaseCount();
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.bearpaw.addcommoditycount.click").setYgm_action_tag(deviceId).setYgm_action_referrer_tag(commodityId));
                    }
                }
        );
        recordButton = (ImageView)rootView.findViewById(R.id.ebox_add_recorder_btn);
        recorderPrompt = (RecorderGradientView)rootView.findViewById(R.id.ebox_recorder_prompt_text);
        // Recording is driven by touch on the prompt view, not by a click: RecordTouchListener
        // starts on press and finishes on release.
        recorderPrompt.setOnTouchListener(new RecordTouchListener());
        deleteRecordButton = (ImageView)rootView.findViewById(R.id.ebox_delete_recorder_btn);
        recordButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Plays only when a URL is stored under recordKey, which saveRecordUrl
                        // sets after a successful upload; the file played is the local
                        // recordFilePath. The button stays disabled until onPlayStart re-enables
                        // it. A tap during playback goes to stopRecording instead.
                        if (!recorder.isPlaying())
                        {
                            final String url = PreferenceStore.getString(context.getApplicationContext(), recordKey, "");
                            if (!TextUtils.isEmpty(url)) {
                                recordButton.setImageResource(R.drawable.ebox_recoder_stop);
                                recordButton.setEnabled(false);
                                recorder.play(recordFilePath);
                                Logger.debug("ebox", "播放的本地录音文件");
                            }
                            else {
                                showToast("正在缓冲");
                            }
                            EPlusTracker.track(EPlusTracker.createEvent("ygm.bearpaw.playrecord.click").setYgm_action_tag(deviceId));
                        } else
                            {
                            stopRecording();
                            Logger.debug("ebox","点击暂停播放，执行到这里");
                        }
                    }
                }
        );
        deleteRecordButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        stopRecordingIfActive();
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.bearpaw.deleterecord.click").setYgm_action_tag(deviceId));
                        // The server clip is removed only after the user confirms; the negative
                        // button does nothing.
                        LoadingDialog2.showConfirm(context, "提示", "是否删除此段录音？"
                                , "是"
                                , "否"
                                , new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        deleteRecord();
                                    }
                                }
                                , new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                    }
                                });
                    }
                }
        );
        rootView.findViewById(R.id.ebox_delete_commodity_btn).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        stopRecordingIfActive();
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.bearpaw.deletecommodity.click").setYgm_action_tag(deviceId).setYgm_action_referrer_tag(commodityId));
                        // Removing the commodity also needs confirmation; on success the slot
                        // switches to its empty layout.
                        LoadingDialog2.showConfirm(getActivity(), "提示", "删除商品后，按下该按键将不能下单。"
                                , "确认"
                                , "取消"
                                , new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        deleteCommodity();
                                    }
                                }
                                , new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                    }
                                });

                    }
                }
        );
        rootView.findViewById(R.id.ebox_change_commodity_btn).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        stopRecordingIfActive();
                        // Opens the category list with the current id as the preselected entry.
                        loadCommodityList(commodityId);
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.bearpaw.changecommodity.click").setYgm_action_tag(deviceId));
                    }
                }
        );
        noCommodityLayout = (LinearLayout)rootView.findViewById(R.id.ebox_show_nocommodity_layout);
        rootView.findViewById(R.id.add_nocommodity_btn).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        addCommodity();
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.bearpaw.addcommodity.click").setYgm_action_tag(deviceId).setYgm_action_referrer("2"));
                    }
                }
        );

        // The fragment registers itself here so the onPlay callbacks above receive the recorder's
        // events.
        recorder = new RecorderController();
        recorder.setListener(this);

        refreshCommodity();
    }

    /**
     * Copies the bean into the views. A state other than "1" shows the cover: one picture for "2"
     * and another for any other value. State "1" hides the cover, and the state must be non-null
     * here. The play and delete buttons follow whether the bean has a voice URL. With no bean, the
     * empty layout is shown and the other fields are left unchanged.
     */
    private void refreshCommodity()
    {
        if (commodity != null)
        {
            detailUrl = commodity.getQkCommodityDetailUrl();

            if (!commodity.getState().equals("1"))
            {
                coverImage.setVisibility(View.VISIBLE);

                if ("2".equals(commodity.getState()))
                {
                    coverImage.setImageResource(R.drawable.ic_eboxsold);
                }
                else {
                    coverImage.setImageResource(R.drawable.ic_ygddsaled);
                }
            }
            else
            {
                coverImage.setVisibility(View.GONE);
            }

            commodityLayout.setVisibility(View.VISIBLE);
            noCommodityLayout.setVisibility(View.GONE);

            if (commodity.getSmallPic() != null) {
                ImageLoader2.load(Uri.parse(commodity.getSmallPic()), commodityImage);
            }

            commodityNameText.setText(commodity.getCommodityName());
            // A null spec is printed by string concatenation as "(null)".
            standardText.setText("(" + commodity.getSpec() + ")");
            if (!TextUtils.isEmpty(commodity.getCommodityPrice())) {
                PriceFormatter2.getInstance().setRelativeSizeText(priceText, "¥" + commodity.getCommodityPrice(), 0.8F, 1);
            }
            else {
                priceText.setText("");
            }

            // The text shows the count string as received, while commodityCount is updated only
            // when that string is non-empty.
            countText.setText(commodity.getCommodityCount());
            commodityId = commodity.getCommodityId();
            if(!TextUtils.isEmpty(commodity.getVoiceUrl())){
                recordButton.setEnabled(true);
                recordButton.setImageResource(R.drawable.ebox_recorder_play_abled);
                deleteRecordButton.setEnabled(true);

            }else {
                deleteRecordButton.setEnabled(false);
                recordButton.setEnabled(false);
                recordButton.setImageResource(R.drawable.ebox_recorder_play_disabled);
            }

            if (!TextUtils.isEmpty(commodity.getCommodityCount())) {
                // parseInt throws NumberFormatException for a non-numeric count. The reduce button
                // is enabled only while the count is above 1.
                commodityCount = Integer.parseInt(commodity.getCommodityCount());
                if (commodityCount <= 1) {
                    reduceButton.setEnabled(false);
                } else {
                    reduceButton.setEnabled(true);
                }
            }
        }
        else
        {
            noCommodityLayout.setVisibility(View.VISIBLE);
            commodityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty commodityId is normalized to "" before the list is requested; any other id
     * is passed unchanged as the preselection.
     */
    public void addCommodity()
    {
        if (TextUtils.isEmpty(commodityId)) {
            loadCommodityList("");
        }
        else {
            loadCommodityList(commodityId);
        }
    }

    /**
     * Assigns a commodity to the slot with count "1" and an empty Url. The views are updated by
     * showCommodity and the bean is rebuilt by applyCommodityEntity only after the server answers
     * with code "1".
     */
    private void createCommodity(final EboxCommodityTeamEntity entity) {
        LoadingDialog2.show(this.context);
        ArrayMap params = new ArrayMap();
        params.put("QkDeviceId", deviceId);
        params.put("QkDevicePassword", "");
        // Concatenation runs left to right, so the addition happens first: index 2 gives "3", not
        // "21".
        params.put("Location", locationIndex+1 + "");
        params.put("CommodityId", entity.getCommodityId());
        params.put("CommodityCount", "1");
        params.put("Url", "");
        ApiClient.postMap("norterix.mapi.v3.boxsetting.commoditysetting.add", params, new ApiCallback() {
            public void onError(Exception e, int code) {
                LoadingDialog2.dismiss();
                Logger.debug("ebox", e.getMessage());
                showToast("新增商品异常:" + code);
            }

            public void onSuccess(Object o, ApiResponse.Head result) {
                LoadingDialog2.dismiss();
                if ("1".equals(result.getCode())) {
                    Logger.debug("ebox", "商品详情页创建商品成功");
                    showCommodity(entity);
                    applyCommodityEntity(entity);
                } else {
                    showToast("新增商品异常：" + result.getMessage());
                }

            }
        });
    }
    /**
     * Rebuilds the bean from a team entity with the count fixed at "1", matching the count sent by
     * create and replace; no voice URL is copied.
     */
    private void applyCommodityEntity(EboxCommodityTeamEntity entity) {
        commodity = new EboxInfoDataEntity.CommoditysBean();
        commodity.setQkCommodityDetailUrl(entity.getQkCommodityDetailUrl());
        commodity.setCommodityName(entity.getCommodityName());
        commodity.setSpec(entity.getSpec());
        commodity.setSubTitle(entity.getSubTitle());
        commodity.setOriginalPrice(entity.getOriginalPrice());
        commodity.setCommodityPrice(entity.getCommodityPrice());
        commodity.setCommodityCode(entity.getCommodityCode());
        commodity.setCommodityCount("1");
        commodity.setCommodityId(entity.getCommodityId());
        commodity.setSmallPic(entity.getSmallPic());
        commodity.setState(entity.getState());
        commodity.setStateText(entity.getStateText());
    }

    /**
     * Like createCommodity, but it uses the update endpoint with ModifyType "4" and sends count
     * "1".
     */
    private void replaceCommodity(final EboxCommodityTeamEntity entity) {
        LoadingDialog2.show(context);
        ArrayMap params = new ArrayMap();
        params.put("QkDeviceId", deviceId);
        params.put("QkDevicePassword", "");
        params.put("Location", locationIndex+1 + "");
        params.put("ModifyType", "4");
        params.put("CommodityCount", "1");
        params.put("CommodityId", entity.getCommodityId());
        ApiClient.postMap("norterix.mapi.v3.boxsetting.commoditysetting.update", params, new ApiCallback() {
            public void onError(Exception e, int code) {
                LoadingDialog2.dismiss();
                Logger.debug("ebox", e.getMessage());
                showToast("更换商品异常:" + code);
            }

            public void onSuccess(Object o, ApiResponse.Head result) {
                LoadingDialog2.dismiss();
                if ("1".equals(result.getCode())) {
                    Logger.debug("ebox", "商品详情页更换商品成功");
                    showCommodity(entity);
                    applyCommodityEntity(entity);
                } else {
                    showToast("更换商品异常：" + result.getMessage());
                }

            }
        });
    }


    /**
     * Shows a newly placed commodity, or the empty layout for null. For a commodity, the count
     * resets to 1 with the reduce button off, and both record buttons start disabled. Both
     * branches end in deleteLocalRecord, so the slot's old clip file and stored URL are dropped
     * whenever the commodity changes. The null branch clears commodityId but leaves the bean in
     * place.
     */
    public void showCommodity(EboxCommodityTeamEntity entity)
    {
        if (entity != null) {
            detailUrl = entity.getQkCommodityDetailUrl();
            commodityLayout.setVisibility(View.VISIBLE);
            noCommodityLayout.setVisibility(View.GONE);

            recordButton.setEnabled(false);
            deleteRecordButton.setEnabled(false);
            recordButton.setImageResource(R.drawable.ebox_recorder_play_disabled);

            if (entity.getSmallPic() != null) {
                ImageLoader2.load(Uri.parse(entity.getSmallPic()), commodityImage);
            }

            commodityNameText.setText(entity.getCommodityName());
            standardText.setText("(" + entity.getSpec() + ")");
            if (!TextUtils.isEmpty(entity.getCommodityPrice())) {
                PriceFormatter2.getInstance().setRelativeSizeText(priceText, "¥" + entity.getCommodityPrice(), 0.8F, 1);
            }
            else {
                priceText.setText("");
            }

            countText.setText("1");
            commodityId = entity.getCommodityId();
            commodityCount = 1;
            reduceButton.setEnabled(false);

            if (iconListener != null) {
                // An empty picture is sent as "http:" because null is what the removal branch
                // sends.
                iconListener.onIconChanged(locationIndex, TextUtils.isEmpty(entity.getSmallPic()) ? "http:" : entity.getSmallPic());
            }

            // Unlike refreshCommodity, only the cover's visibility is set here; it keeps whatever
            // image it last had.
            if (!entity.getState().equals("1"))
            {
                coverImage.setVisibility(View.VISIBLE);
            }
            else
            {
                coverImage.setVisibility(View.GONE);
            }
        }
        else {
            noCommodityLayout.setVisibility(View.VISIBLE);
            commodityLayout.setVisibility(View.GONE);
            commodityId = "";

            if (iconListener != null) {
                iconListener.onIconChanged(locationIndex, null);
            }
        }

        deleteLocalRecord();
    }

    /**
     * Fetches the device's category list and opens the selection dialog with selectedId
     * preselected. The loading dialog is dismissed in both outcomes, and a successful answer with
     * no categories shows nothing.
     */
    private void loadCommodityList(final String selectedId) {
        LoadingDialog2.show(getActivity());
        EboxEntity entity = new EboxEntity();
        entity.setQkDeviceId(deviceId);
        entity.setQkDevicePassword("");

        ApiClient.postObject("norterix.mapi.v3.boxsetting.commodity.list.get", entity, new ApiCallback(EboxCategoryEntity.class) {
            public void onSuccess(Object o, ApiResponse.Head resp) {
                EboxCategoryEntity entity2 = (EboxCategoryEntity) o;
                handleCategories(entity2, resp);
            }

            public void onError(Exception e, int code) {
                LoadingDialog2.dismiss();
                Logger.debug("ebox", e.getMessage());
                showToast("获取商品列表异常:" + code);
            }

            // The dialog opens only when the code is "1" and at least one category exists.
            public void handleCategories(EboxCategoryEntity entity, ApiResponse.Head resp) {
                LoadingDialog2.dismiss();
                if ("1".equals(resp.getCode())) {

                    if (entity.getCategorys() != null && entity.getCategorys().size() > 0) {
                        showCategoryDialog(entity.getCategorys(), selectedId, entity.getAdInfos());
                    }
                } else {
                    showToast("获取商品列表异常:" + resp.getMessage());
                }

            }
        });
    }

    /**
     * Marks the record control busy while the dialog is visible and clears that from the dismiss
     * listener. The fragment is set as the dialog's listener, so a pick arrives in
     * onCommodityChosen.
     */
    private void showCategoryDialog(ArrayList<EboxCommodityCategoryEnity> categories, String selectedId, ArrayList<EBoxAdInfo> adInfos) {
        CategoryDialog dialog = new CategoryDialog(context, categories, locationIndex, deviceId, selectedId, adInfos);
        dialog.setListener(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                if (recordControl != null) {
                    recordControl.setBusy(false);
                }

            }
        });
        if (recordControl != null) {
            recordControl.setBusy(true);
        }

        dialog.show();
    }

    /**
     * Sends ModifyType "1" with the current id and an empty count; on success, showCommodity(null)
     * switches to the empty layout, clears the id and removes the local clip.
     */
    private void deleteCommodity()
    {
        LoadingDialog2.show(getActivity());
        ArrayMap params = new ArrayMap();
        params.put("QkDeviceId", deviceId);
        params.put("QkDevicePassword", "");
        params.put("Location", locationIndex+1 + "");
        params.put("CommodityCount", "");
        params.put("CommodityId", commodityId);
        params.put("ModifyType", "1");
        ApiClient.postMap("norterix.mapi.v3.boxsetting.commoditysetting.update", params, new ApiCallback() {
            public void onError(Exception e, int code) {
                LoadingDialog2.dismiss();
                Logger.debug("ebox", e.getMessage());
                showToast("删除商品异常："+ code);
            }

            public void onSuccess(Object o, ApiResponse.Head result) {
                LoadingDialog2.dismiss();
                if ("1".equals(result.getCode())) {
                    showCommodity((EboxCommodityTeamEntity)null);

                } else {
                    showToast("删除商品异常：" + result.getMessage());
                }

            }
        });
    }

    /**
     * Raises the count before the request so the new value can be sent: 3 becomes 4 and "4" is
     * posted with ModifyType "2". The text and the reduce button change only on code "1". An error
     * or any other code rolls commodityCount back to 3 and leaves the text as it was.
     */
    private void increaseCount()
    {
        LoadingDialog2.show(getActivity());
        ArrayMap params = new ArrayMap();
        params.put("QkDeviceId", deviceId);
        params.put("QkDevicePassword", "");
        params.put("Location", locationIndex+1 + "");
        params.put("CommodityId", commodityId);
        ++commodityCount;
        params.put("CommodityCount", commodityCount + "");
        params.put("ModifyType", "2");
        ApiClient.postMap("norterix.mapi.v3.boxsetting.commoditysetting.update", params, new ApiCallback() {
            public void onError(Exception e, int code) {
                LoadingDialog2.dismiss();
                --commodityCount;
                showToast("请求服务器异常");
            }

            public void onSuccess(Object o, ApiResponse.Head result) {
                LoadingDialog2.dismiss();
                if ("1".equals(result.getCode())) {
                    reduceButton.setEnabled(true);
                    countText.setText(commodityCount+"");
                } else {
                    showToast("请求服务器异常");
                    --commodityCount;
                }

            }
        });
    }

    /**
     * Mirror of increaseCount: 2 becomes 1 and "1" is posted, and on success the reduce button
     * turns off because the count is no longer above 1. On failure the count goes back up and the
     * button that the click disabled is re-enabled.
     */
    private void decreaseCount()
    {
        LoadingDialog2.show(getActivity());
        ArrayMap params = new ArrayMap();
        params.put("QkDeviceId", deviceId);
        params.put("QkDevicePassword", "");
        params.put("Location", locationIndex+1 + "");
        params.put("CommodityId", commodityId);
        --commodityCount;
        params.put("CommodityCount", commodityCount + "");
        params.put("ModifyType", "2");
        ApiClient.postMap("norterix.mapi.v3.boxsetting.commoditysetting.update", params, new ApiCallback() {
            public void onError(Exception e, int code) {
                LoadingDialog2.dismiss();
                ++commodityCount;
                reduceButton.setEnabled(true);
                showToast("请求服务器异常");
            }

            public void onSuccess(Object o, ApiResponse.Head result) {
                LoadingDialog2.dismiss();
                if ("1".equals(result.getCode())) {
                    if (commodityCount <= 1) {
                        reduceButton.setEnabled(false);
                    }
                    else {
                        reduceButton.setEnabled(true);
                    }

                    countText.setText(commodityCount+"");
                } else {
                    showToast("请求服务器异常");
                    ++commodityCount;
                    reduceButton.setEnabled(true);
                }

            }
        });
    }

    /**
     * Clears the server clip by sending ModifyType "3" with an empty Url, the same type that
     * saveRecordUrl uses to store one. On success the buttons are disabled and deleteLocalRecord
     * removes the local copy.
     */
    private void deleteRecord()
    {
        LoadingDialog2.show(getActivity());
        ArrayMap params = new ArrayMap();
        params.put("QkDeviceId", deviceId);
        params.put("QkDevicePassword", "");
        params.put("Location", locationIndex+1 + "");
        params.put("CommodityId", commodityId);
        params.put("CommodityCount", "");
        params.put("ModifyType", "3");
        params.put("Url", "");
        ApiClient.postMap("norterix.mapi.v3.boxsetting.commoditysetting.update", params, new ApiCallback() {
            public void onError(Exception e, int code) {
                LoadingDialog2.dismiss();
                showToast("删除录音异常");
            }

            public void onSuccess(Object o, ApiResponse.Head result) {
                LoadingDialog2.dismiss();
                if ("1".equals(result.getCode())) {
                    Logger.debug("ebox","删除商品录音成功");
                    deleteRecordButton.setEnabled(false);
                    recordButton.setEnabled(false);
                    recordButton.setImageResource(R.drawable.ebox_recorder_play_disabled);
                    deleteLocalRecord();
                } else {
                    showToast(result.getMessage());
                }

            }
        });
    }

    //删除本地录音
    public void deleteLocalRecord()
    {
        // Clearing the preference makes the play click refuse even when the file is absent. Any
        // exception is printed and swallowed, so callers such as showCommodity carry on.
        try
        {
            PreferenceStore.putString(context.getApplicationContext(), recordKey, "");
            File recordFile = new File(recordFilePath);

            if (recordFile.exists())
            {
                recordFile.delete();
                Logger.debug("ebox","删除本地录音成功！");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Final step of the upload chain, called with the URL the upload returned. On code "1", the
     * temp file is renamed to recordFilePath, then the URL is saved under recordKey and both
     * buttons are enabled, so a play click finds both the file and the key. Every path dismisses
     * the loading dialog shown in finishRecording.
     */
    private void saveRecordUrl(final String url)
    {
        ArrayMap params = new ArrayMap();
        params.put("QkDeviceId", deviceId);
        params.put("QkDevicePassword", "");
        params.put("Location", locationIndex+1 + "");
        params.put("CommodityId", commodityId);
        params.put("ModifyType", "3");
        params.put("CommodityCount", "");
        params.put("Url", url);
        ApiClient.postMap("norterix.mapi.v3.boxsetting.commoditysetting.update", params, new ApiCallback() {
            public void onError(Exception e, int code) {
                LoadingDialog2.dismiss();
                showToast("录音失败");
            }

            public void onSuccess(Object o, ApiResponse.Head result) {
                LoadingDialog2.dismiss();
                if ("1".equals(result.getCode())) {
                    Logger.debug("ebox","上传更新录音成功");
                    // The rename is done inside the log call; its boolean result is only logged.
                    Logger.debug("ebox", "重命名文件是否" + new File(tempRecordPath).renameTo(new File(recordFilePath)) + "成功");

                    showToast("录音成功");
                    PreferenceStore.putString(context.getApplicationContext(), recordKey, url);
                    recordButton.setImageResource(R.drawable.ebox_recorder_play_abled);
                    deleteRecordButton.setEnabled(true);
                    recordButton.setEnabled(true);

                } else {
                    showToast("录音失败");
                }

            }
        });
    }

    /**
     * Uploads the temp clip to the session's service URL with its token. An error, or a success
     * without a FileURL, ends the chain here with a failure toast. Otherwise saveRecordUrl stores
     * the URL, and the loading dialog stays up until it answers.
     */
    private void uploadRecordFile() {
        ApiClient.uploadFile(Session.getInstance().getServiceUrl() + "/upload?token=" + Session.getInstance().getToken(), new File(tempRecordPath), new ApiCallback() {
            public void onError(Exception e, int code) {
                LoadingDialog2.dismiss();
                showToast("录音失败");
            }

            public void onSuccess(Object o, ApiResponse.Head result) {
                Logger.debug("ebox","上传录音文件OnSuccess" +o.toString());
                // The upload callback delivers a JSONObject; optString gives "" when FileURL is
                // absent, which counts as a failure.
                JSONObject json = (JSONObject)o;
                String fileUrl = json.optString("FileURL");
                if (!TextUtils.isEmpty(fileUrl)) {
                    saveRecordUrl(fileUrl);
                } else {
                    LoadingDialog2.dismiss();
                    showToast("录音失败");
                }

            }
        });
    }
    //商品chosen
    @Override
    public void onCommodityChosen(EboxCommodityTeamEntity entity) {
        // Same two steps as a successful create or replace: update the views, then rebuild the
        // bean; no request is sent here.
        showCommodity(entity);
        applyCommodityEntity(entity);
    }

    public void setIconListener(IconListener listener) {
        iconListener = listener;
    }

    /**
     * May be called before the view exists. In that case noCommodityLayout is still null, only the
     * field is set, and initViews shows the bean later.
     */
    public void setCommodity(EboxInfoDataEntity.CommoditysBean bean) {
        commodity = bean;
        if (noCommodityLayout != null) {
            refreshCommodity();
        }

    }

    /**
     * Ends playback: resets the play icon, clears every callback and message on the handler, stops
     * the meter and timer, then stops the player. Because the whole handler is cleared, any
     * durationTimer tick or message 2 pending at that moment is dropped too.
     */
    private void stopRecording() {
        recordButton.setImageResource(R.drawable.ebox_recorder_play_abled);
        handler.removeCallbacksAndMessages(null);
        if (recordControl != null) {
            recordControl.stopSoundMeter();
            recordControl.stopTimer();
        }

        recorder.stopPlaying();
    }

    /**
     * Ends a press-to-record session: the prompt switches to the re-record title and both
     * recording callbacks are removed. recordDuration is in whole seconds, so a 1.9 s press gives
     * 1 and is discarded with a too-short toast after the recorder stops. A press of 2 s or more
     * shows the loading dialog and sends message 2 after 800 ms, which stops the recorder and
     * starts the upload chain.
     */
    private void finishRecording()
    {
        if (recordControl != null) {
            recordControl.stopSoundMeter();
            recordControl.stopTimer();
        }

        recorderPrompt.setTitleText("按住重录");
        recorderPrompt.stopGradient();
        handler.removeCallbacks(durationTimer);
        handler.removeCallbacks(playbackTicker);
        if (recordDuration <= 1) {
            recorder.stopRecording();
            showToast("录音时间太短，长按开始录音");
        } else {
            LoadingDialog2.show(context);
            handler.sendEmptyMessageDelayed(2, 800L);
            Logger.debug("ebox", "stopRecord——run录音成功");
        }

    }

    /**
     * Optional; without it, recording and playback still run and only the meter UI is skipped.
     */
    public void setRecordControl(RecordControl control) {
        recordControl = control;
    }

    /**
     * Dispatches on msg.what: 1 is the playback meter loop, 2 stops the recorder while watching
     * the temp file, and 3 starts the upload.
     */
    private class RecordHandler extends Handler {
        private WeakReference<Context> contextRef;

        public RecordHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // 播放时用随机值刷新音量
                if (recordControl != null) {
                    // Math.random() is in [0, 1), so the amplitude ranges from 0 to 99.
                    int amplitude = (int)(Math.random() * 100.0D);
                    recordControl.setAmplitude(amplitude);
                }

                // Reposts itself, so the loop ends only when the handler is cleared.
                sendEmptyMessageDelayed(1, 100L);
            } else if (msg.what == 2) {
                // 停止录音，并监听录音文件写入完成
                if (fileWatcher != null) {
                    // A watcher left from an earlier recording is stopped before a new one
                    // replaces it.
                    fileWatcher.stopWatching();
                    fileWatcher = null;
                }

                // The watcher is given this handler and is started before recorder.stopRecording,
                // so it is in place when the recorder finishes with the temp file. No code in this
                // class sends message 3; the watcher is the other holder of this handler.
                fileWatcher = new FileWatcher(tempRecordPath, 8, handler);
                fileWatcher.startWatching();
                recorder.stopRecording();
                Logger.debug("ebox", "停止录音执行");
            } else if (msg.what == 3) {
                // Only the reference is cleared before the upload; the watcher is not stopped
                // here.
                fileWatcher = null;
                uploadRecordFile();
                Logger.debug("ebox", "上传录音文件执行");
            }

        }
    }

    /**
     * Implemented by the owner to update the slot's icon; see iconListener for the values passed.
     */
    public interface IconListener {
        void onIconChanged(int index, String iconUrl);
    }

    /**
     * Posted one second after ACTION_DOWN and reposted every second. elapsed counts whole seconds
     * since the press, and the recording ends automatically on the first tick above 10. For
     * example, a press held 11.2 s gives 11, which sets recordDuration and recordTooLong, finishes
     * the recording and shows a too-long toast. If the run throws, the exception is logged and the
     * timer stops rescheduling.
     */
    Runnable durationTimer = new Runnable() {
        public void run() {
            try {
                int elapsed = (int)((System.currentTimeMillis() - recordStartTime) / 1000L);
                Logger.debug("ebox", "定时器runnabl执行" + elapsed);
                if (elapsed > 10) {
                    EboxHomeGoodsInfoFragment.this.recordDuration = elapsed;
                    EboxHomeGoodsInfoFragment.this.recordTooLong = true;
                    finishRecording();
                    EboxHomeGoodsInfoFragment.this.showToast("录音时间过长");
                } else {
                    handler.postDelayed(this, 1000L);
                }
            } catch (Exception e) {
                Logger.debug("ebox", e.getMessage());
                e.printStackTrace();
            }
        }
    };
    private int recordDuration;


    /**
     * Acts only while the player is active, so a call when idle leaves the handler's recording
     * callbacks in place.
     */
    public void stopRecordingIfActive()
    {
        if (this.recorder.isPlaying())
        {
            stopRecording();
        }
    }


    /**
     * The id set by refreshCommodity or showCommodity, or "" after a removal.
     */
    public String getCommodityId()
    {
        return commodityId;
    }

    /**
     * Meter and countdown UI. State 1 is set with 10 when recording starts, the same limit
     * durationTimer enforces, and state 2 with the clip length plus one when playback starts.
     */
    public interface RecordControl
    {
        void setRecordState(int state, int seconds);

        void setBusy(boolean busy);

        void setAmplitude(int amplitude);

        void startSoundMeter();

        void stopSoundMeter();

        void startTimer();

        void stopTimer();
    }
    /**
     * Watcher created by message 2; stopped in onDestroy or replaced on the next recording.
     */
    private FileWatcher fileWatcher;

    /**
     * The action values are the MotionEvent constants 0 ACTION_DOWN, 1 ACTION_UP and 3
     * ACTION_CANCEL; other actions do nothing. It always returns true so the view keeps receiving
     * the rest of the gesture.
     */
    class RecordTouchListener implements View.OnTouchListener
    {
        RecordTouchListener() {
        }

        public boolean onTouch(View view, MotionEvent event) {
            switch(event.getAction())
            {
                case 0:
                    // Reset on each new press so a cancel from an earlier gesture does not carry
                    // over.
                    recordCancelled = false;
                    Logger.debug("ebox", "action_down");
                    recorderPrompt.setTitleText("松开结束");

                    try {
                        // A failure to start shows a permission toast, stops the recorder, marks
                        // the gesture cancelled and leaves the switch. The timers and meter are
                        // then never started, so ACTION_UP only resets the prompt.
                        recorder.startRecording(tempRecordPath);
                    } catch (Exception e) {
                        showToast("请去权限中心开启录音权限");
                        recorder.stopRecording();
                        recordCancelled = true;
                        break;
                    }

                    // The start time is taken after the recorder starts; durationTimer and
                    // ACTION_UP both measure from it.
                    recordStartTime = System.currentTimeMillis();
                    handler.postDelayed(durationTimer, 1000L);
                    recorderPrompt.startGradient();
                    if (recordControl != null) {
                        recordControl.setRecordState(1, 10);
                        recordControl.startSoundMeter();
                        handler.postDelayed(playbackTicker, 100L);
                        recordControl.startTimer();
                    }
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.bearpaw.record.click").setYgm_action_tag(deviceId));
                    break;
                case 1:
                    // Skipped when durationTimer has already finished the recording; the flag is
                    // cleared for the next press in both cases.
                    if (!recordTooLong) {
                        Logger.debug("ebox", "action_up");
                        recordStopTime = System.currentTimeMillis();
                        // Whole seconds by integer division, read by finishRecording's too-short
                        // check.
                        recordDuration = (int)((recordStopTime - recordStartTime) / 1000L);
                        if (recordCancelled) {
                            recorderPrompt.setTitleText("按住录音");
                            recorderPrompt.stopGradient();
                            showToast("录音取消");
                        } else {
                            finishRecording();
                        }
                    }

                    recordTooLong = false;
                    break;
                // Tears down all recording UI and callbacks, discards the clip with
                // cancelRecording rather than stopping it, and marks the gesture cancelled.
                case 3:
                    recorderPrompt.setTitleText("按住录音");
                    recorderPrompt.stopGradient();
                    if (recordControl != null) {
                        recordControl.stopSoundMeter();
                        recordControl.stopTimer();
                    }

                    handler.removeCallbacks(durationTimer);
                    handler.removeCallbacks(playbackTicker);
                    // Clearing the whole handler also drops a queued message 2 and any meter loop,
                    // such as a stop queued by an automatic finish from durationTimer.
                    handler.removeCallbacksAndMessages(null);
                    recorder.cancelRecording();
                    Logger.debug("ebox", "action_cancel");

                    Logger.debug("ebox", "权限影响录音录音");

                    recordCancelled = true;
                    break;
            }

            return true;
        }
    }

    /**
     * Stops and drops the watcher and clears every pending callback and message. It then stops the
     * recorder and any playback before handing on to the base class.
     */
    @Override
    public void onDestroy() {
        if (this.fileWatcher != null)
        {
            this.fileWatcher.stopWatching();
            this.fileWatcher = null;
        }

        this.handler.removeCallbacksAndMessages(null);
        this.recorder.stopRecording();
        this.stopRecordingIfActive();
        super.onDestroy();
    }
}
