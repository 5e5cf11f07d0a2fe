/*
 * Builds one child page and one icon per button of the box, shows only the page of the selected
 * button and marks that button's icon. A tap on an icon moves the selection, first stopping any
 * recording on the button being left. The button pages report back through the two interfaces:
 * icon changes update the icon row, and recording events go to the hosting box home activity,
 * which owns the overlay.
 */
package com.norterix.Ebox.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norterix.Ebox.activity.EboxHomeActivity;
import com.norterix.Ebox.entity.EboxInfoDataEntity;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseFragment;
import com.norterix.utils.ImageLoader2;

import java.io.File;
import java.util.ArrayList;

/**
 * The page of an activated box: its name, a row of its buttons (each showing its goods' picture)
 * and the selected button's goods, count and voice note. Recording and playing show on the box
 * home's overlay.
 */
public class EboxHomeFragment extends BaseFragment implements EboxHomeGoodsInfoFragment.IconListener,
        EboxHomeGoodsInfoFragment.RecordControl {
    /**
     * Where the voice notes of the buttons are kept.
     */
    public static String recordDir = Environment.getExternalStorageDirectory().getPath() + "/norterix/ebox/";

    private EboxInfoDataEntity box;
    /**
     * Parallel to icons: entry i of each list belongs to button i.
     */
    private final ArrayList<EboxHomeGoodsInfoFragment> buttons = new ArrayList<>();
    private final ArrayList<SimpleDraweeView> icons = new ArrayList<>();
    /**
     * The index of the visible button; it starts at 0, so the first button shows first.
     */
    private int current;

    public static EboxHomeFragment newInstance(EboxInfoDataEntity box, int index) {
        EboxHomeFragment fragment = new EboxHomeFragment();
        fragment.box = box;
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ebox_home, container, false);
        // Creates the voice-note directory if it does not exist yet.
        new File(recordDir).mkdirs();
        ((TextView) rootView.findViewById(R.id.ebox_box_name)).setText(box.getQkBoxNickName());
        LinearLayout iconLayout = (LinearLayout) rootView.findViewById(R.id.ebox_button_icons);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < box.getCommoditys().size(); i++) {
            EboxInfoDataEntity.CommoditysBean commodity = box.getCommoditys().get(i);
            boolean empty = TextUtils.isEmpty(commodity.getCommodityId());
            EboxHomeGoodsInfoFragment button = EboxHomeGoodsInfoFragment.newInstance(box.getQkDeviceId(), i);
            button.setIconListener(this);
            button.setRecordControl(this);
            // A button without goods gets a null commodity rather than an empty entry.
            button.setCommodity(empty ? null : commodity);
            buttons.add(button);
            transaction.add(R.id.ebox_button_container, button);
            // All pages are added, but only the current one stays visible; select swaps them by
            // hide and show, which keeps each page's state.
            if (i != current) {
                transaction.hide(button);
            }

            // A final copy of i for the click listener.
            final int index = i;
            SimpleDraweeView icon = (SimpleDraweeView) inflater.inflate(R.layout.item_ebox_button_icon, iconLayout, false);
            // Numbered from 1 for the user: button 0 is described as 1.
            icon.setContentDescription(getString(R.string.ebox_button_name, i + 1));
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            iconLayout.addView(icon);
            icons.add(icon);
            // Loads the icon now, with null for an empty button; later changes come back from the
            // page through onIconChanged.
            onIconChanged(i, empty ? null : commodity.getSmallPic());
        }
        transaction.commit();
        // Needs at least one button: with no goods entries, get throws here.
        icons.get(current).setSelected(true);
        return rootView;
    }

    private void select(int index) {
        // A recording on the old button stops before its page is hidden.
        buttons.get(current).stopRecordingIfActive();
        icons.get(current).setSelected(false);
        getChildFragmentManager().beginTransaction().hide(buttons.get(current)).show(buttons.get(index)).commit();
        current = index;
        icons.get(current).setSelected(true);
    }

    /**
     * The box's page came into view: its buttons stay as they were.
     */
    public void onSelected() {
    }

    /**
     * The box's page was swiped away: a voice note playing stops.
     */
    public void onUnselected() {
        // Calls stop on every button, not only the current one.
        for (EboxHomeGoodsInfoFragment button : buttons) {
            button.stopRecordingIfActive();
        }
    }

    @Override
    public void onIconChanged(int index, String iconUrl) {
        ImageLoader2.load(iconUrl == null ? null : Uri.parse(iconUrl), icons.get(index));
    }

    private EboxHomeActivity home() {
        // The host must be EboxHomeActivity; every recording callback below goes through this
        // cast.
        return (EboxHomeActivity) getActivity();
    }

    @Override
    public void setRecordState(int state, int seconds) {
        home().configureRecord(state, seconds);
    }

    @Override
    public void setBusy(boolean busy) {
        // Busy maps to the visibility of the list background on the home screen.
        home().setListBackgroundVisible(busy);
    }

    @Override
    public void setAmplitude(int amplitude) {
        home().setVolume(amplitude);
    }

    @Override
    public void startSoundMeter() {
        // The sound meter here is the home's record overlay: start shows it and stop hides it.
        home().setRecordVisible(true);
    }

    @Override
    public void stopSoundMeter() {
        home().setRecordVisible(false);
    }

    @Override
    public void startTimer() {
        // Timer start and stop map to the home's recording start and stop.
        home().startRecording();
    }

    @Override
    public void stopTimer() {
        home().stopRecording();
    }
}
