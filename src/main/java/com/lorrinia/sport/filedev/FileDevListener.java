/*
 * Hosts the camera and phone file lists as child fragments in two containers and drives the bar
 * above them. The lists report back through onSelectionChanged and onChooseAllChanged, which store
 * selectedCount and allChosen before updateBar redraws. pendingItem, the list in edit mode,
 * decides what the bar shows and where choose-all and operations go. The edit button starts edit
 * mode and the action button opens FileOptDialog, whose buttons return to onClick, where
 * runOperation hands an operation code to the list and closes the bar. onCreate must pick up
 * restored children by tag before onCreateView adds any that are missing.
 */
package com.lorrinia.sport.filedev;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorrinia.sport.R;
import com.lorrinia.sport.activity.SCMainFragmentActivity;
import com.lorrinia.sport.model.ItemState;
import com.lorrinia.sport.widget.FileOptDialog;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;

import org.greenrobot.eventbus.EventBus;

/**
 * 文件页（控制界面第1页）：相机文件（FileDevFragment）和手机文件（LocalFileFragment）两个子页，
 * 以及编辑栏（编辑、全选、操作、最新文件）。离线模式只有手机文件。
 */
public class FileDevListener extends Fragment implements View.OnClickListener {
    private static final String TAG = "SCFileDevListener";
    private static final String TAG_DEVICE = "device_files";
    private static final String TAG_LOCAL = "local_files";

    /**
     * Replaced in onCreate by the instances the child FragmentManager restored under TAG_DEVICE
     * and TAG_LOCAL, so after recreation these point at the fragments actually shown.
     */
    public FileDevFragment fileDevFragment = new FileDevFragment();
    public LocalFileFragment localFileFragment = new LocalFileFragment();

    /** The file list in edit mode, or null. */
    Fragment pendingItem;
    /**
     * Mirrors edit mode only for the ItemState event; updateBar decides from pendingItem instead.
     */
    boolean editMode = false;
    /** The action button; selected while the action sheet is open. */
    View toggleView;

    /**
     * Handed to the activity in onActivityCreated; onClick and switchTab also call its
     * onEditFinished while a list is in edit mode.
     */
    private final ActivityCallback callback = new ActivityCallback(this);
    /**
     * Its message 0 runs resetFileLists; refresh posts it just before asking the camera list to
     * load again.
     */
    private final Handler startHandler = new StartHandler(this);
    /**
     * True while the camera tab is shown; it is false offline, where the camera list is never
     * added.
     */
    private boolean showingDevice;
    private int selectedCount;
    private boolean allChosen;
    /**
     * Created on first use and reused; closed in onDestroyView if still showing.
     */
    private FileOptDialog optDialog;

    private View deviceContainer;
    private View localContainer;
    private Button deviceTab;
    private Button localTab;
    private Button editButton;
    private Button chooseAllButton;
    private Button latestButton;
    private TextView countView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UNLog.debug_print(0, TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // After recreation the child manager already holds the lists, and using them keeps one
        // instance per tag instead of adding a second.
        Fragment restored = getChildFragmentManager().findFragmentByTag(TAG_DEVICE);
        if (restored != null) {
            fileDevFragment = (FileDevFragment) restored;
        }
        restored = getChildFragmentManager().findFragmentByTag(TAG_LOCAL);
        if (restored != null) {
            localFileFragment = (LocalFileFragment) restored;
        }
        // The wiring runs on every create, so lists that are new or restored both report to this
        // instance.
        fileDevFragment.setListener(this);
        localFileFragment.setSelectionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UNLog.debug_print(0, TAG, "onCreateView");
        View root = inflater.inflate(R.layout.fragment_filedev_host, container, false);
        deviceContainer = root.findViewById(R.id.filedev_device_container);
        localContainer = root.findViewById(R.id.filedev_local_container);
        deviceTab = (Button) root.findViewById(R.id.filedev_tab_device);
        localTab = (Button) root.findViewById(R.id.filedev_tab_local);
        editButton = (Button) root.findViewById(R.id.filedev_edit);
        chooseAllButton = (Button) root.findViewById(R.id.filedev_choose_all);
        latestButton = (Button) root.findViewById(R.id.filedev_latest);
        countView = (TextView) root.findViewById(R.id.filedev_count);
        toggleView = root.findViewById(R.id.filedev_opt);
        deviceTab.setOnClickListener(this);
        localTab.setOnClickListener(this);
        editButton.setOnClickListener(this);
        chooseAllButton.setOnClickListener(this);
        latestButton.setOnClickListener(this);
        toggleView.setOnClickListener(this);

        // Offline there is no camera: only the phone's files.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // A list is added only if it is not added yet, so a recreated view does not add it twice;
        // offline the camera list is never added.
        if (!CCGlobal.isOffLineMode && !fileDevFragment.isAdded()) {
            transaction.add(R.id.filedev_device_container, fileDevFragment, TAG_DEVICE);
        }
        if (!localFileFragment.isAdded()) {
            transaction.add(R.id.filedev_local_container, localFileFragment, TAG_LOCAL);
        }
        transaction.commit();
        // Each new view starts on the camera tab online and on the phone tab offline; showTab then
        // calls updateBar, whose guard passes now that editButton is set.
        showingDevice = !CCGlobal.isOffLineMode;
        showTab(showingDevice);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SCMainFragmentActivity) getActivity()).setFragmentCallback(callback);
    }

    @Override
    public void onResume() {
        UNLog.debug_print(0, TAG, "onResume");
        super.onResume();
        // Offline nothing is reloaded on resume.
        if (!CCGlobal.isOffLineMode) {
            fileDevFragment.checkFileListState();
            localFileFragment.requestListRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the action sheet along with the view, since its buttons route back into this
        // fragment's onClick.
        if (optDialog != null && optDialog.isShowing()) {
            optDialog.dismiss();
        }
        super.onDestroyView();
    }

    void onSelectionChanged(int count, boolean all) {
        UNLog.debug_print(0, TAG, "onSelectionChanged(" + count + "," + all + ")");
        // all set to true flips the choose-all button to its choose-none label; for example (5,
        // true) shows 5 selected and choose none.
        selectedCount = count;
        allChosen = all;
        updateBar();
    }

    void onChooseAllChanged(int count) {
        UNLog.debug_print(0, TAG, "onChooseAllChanged(" + count + ")");
        // allChosen is left as chooseAll set it; only the count changes.
        selectedCount = count;
        updateBar();
    }

    /** A download ended (or was stopped): the phone's list shows what arrived. Any thread. */
    void onDownloadFinished() {
        UNLog.debug_print(0, TAG, "onDownloadFinished()");
        // Skipped while the phone list has no view; it reloads later when the phone tab is entered
        // or the fragment resumes online.
        if (localFileFragment.getView() != null) {
            localFileFragment.requestListRefresh();
        }
    }

    /**
     * Phone files were deleted: their selection ends (the list needed it until now), and the
     * camera list's downloaded marks change with them.
     */
    void onFilesDeleted() {
        UNLog.debug_print(0, TAG, "onFilesDeleted()");
        localFileFragment.setEditMode(false);
        // Skipped while the camera list has no adapter.
        if (fileDevFragment.adapter != null) {
            fileDevFragment.adapter.notifyDataSetChanged();
        }
    }

    /** Both lists are loaded again (the camera's cleared first, unless a download runs). */
    void refresh() {
        UNLog.debug_print(0, TAG, "refresh()");
        // The camera list is skipped offline, without a view, or while FileDevFragment.downloading
        // is set, so a running download's list is not emptied under it.
        if (!CCGlobal.isOffLineMode && fileDevFragment.getView() != null && !FileDevFragment.downloading) {
            startHandler.sendEmptyMessage(0);
            fileDevFragment.handleRefreshFileList();
        }
        if (localFileFragment.getView() != null) {
            localFileFragment.requestListRefresh();
        }
    }

    /** Ends edit mode on the given file list. */
    void handleItem(Fragment item) {
        UNLog.debug_print(0, TAG, "handleItem(" + item + ")");
        // Only the matching list leaves edit mode; any other fragment passed in still ends the
        // bar.
        if (item == fileDevFragment) {
            fileDevFragment.setEditMode(false);
        } else if (item == localFileFragment) {
            localFileFragment.setEditMode(false);
        }
        endEditBar();
    }

    void stopPreview() {
        if (!CCGlobal.isOffLineMode) {
            fileDevFragment.sendCmdStopPreview();
        }
    }

    void startPreview() {
        if (!CCGlobal.isOffLineMode) {
            fileDevFragment.sendCmdStartPreview();
        }
    }

    /** StartHandler message 0: the camera's list is emptied before it loads again. */
    void resetFileLists() {
        // Nothing is reset until the camera list has an adapter.
        if (fileDevFragment.adapter != null) {
            fileDevFragment.resetFileLists();
            fileDevFragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the tabs, the bar buttons and the four FileOptDialog buttons that
        // showOptDialog points here.
        switch (v.getId()) {
            case R.id.filedev_tab_device:
                switchTab(true);
                break;
            case R.id.filedev_tab_local:
                switchTab(false);
                break;
            case R.id.filedev_edit:
                // The same button starts edit mode, or, while a list is editing, ends it through
                // the activity callback.
                if (pendingItem == null) {
                    startEdit();
                } else {
                    callback.onEditFinished();
                }
                break;
            case R.id.filedev_choose_all:
                // Toggles: when all are chosen the press unchooses all; otherwise it chooses all.
                chooseAll(!allChosen);
                break;
            case R.id.filedev_latest:
                fileDevFragment.loadLatestFile();
                break;
            case R.id.filedev_opt:
                showOptDialog();
                break;
            case R.id.file_opt_dev_download:
                // Operation codes handed to the lists: camera download 2, camera delete 4, phone
                // delete 0, phone share 1.
                runOperation(2);
                break;
            case R.id.file_opt_dev_delete:
                runOperation(4);
                break;
            case R.id.file_opt_loc_delete:
                runOperation(0);
                break;
            case R.id.file_opt_loc_share:
                runOperation(1);
                break;
            default:
                break;
        }
    }

    private void switchTab(boolean device) {
        // Pressing the tab already shown does nothing, so an edit in progress survives it.
        if (device == showingDevice) {
            return;
        }
        // Edit mode belongs to the list being left, so it ends before the switch.
        if (pendingItem != null) {
            callback.onEditFinished();
        }
        showingDevice = device;
        showTab(device);
        // The phone list reloads each time its tab is entered and picks up files that arrived
        // meanwhile.
        if (!device) {
            localFileFragment.requestListRefresh();
        }
    }

    private void showTab(boolean device) {
        deviceContainer.setVisibility(device ? View.VISIBLE : View.GONE);
        localContainer.setVisibility(device ? View.GONE : View.VISIBLE);
        // The camera tab is hidden offline, leaving only the phone tab.
        deviceTab.setVisibility(CCGlobal.isOffLineMode ? View.GONE : View.VISIBLE);
        deviceTab.setSelected(device);
        localTab.setSelected(!device);
        updateBar();
    }

    private void startEdit() {
        if (showingDevice) {
            // The list on the visible tab enters edit mode and becomes pendingItem, which routes
            // choose-all and operations to it.
            fileDevFragment.setEditMode(true);
            pendingItem = fileDevFragment;
        } else {
            localFileFragment.setEditMode(true);
            pendingItem = localFileFragment;
        }
        editMode = true;
        selectedCount = 0;
        allChosen = false;
        updateBar();
        // Subscribers to ItemState learn of edit mode here; runOperation posts the matching false.
        EventBus.getDefault().post(new ItemState(editMode));
    }

    private void chooseAll(boolean all) {
        allChosen = all;
        // With no list editing only the flag changes, since the button is hidden then. Example:
        // allChosen false, press, chooseAll(true), the list's choose-all method runs, and the
        // label turns to choose none.
        if (pendingItem == fileDevFragment) {
            if (all) {
                fileDevFragment.chooseAllRtn();
            } else {
                fileDevFragment.disChooseAllRtn();
            }
        } else if (pendingItem == localFileFragment) {
            if (all) {
                localFileFragment.chooseAll();
            } else {
                localFileFragment.chooseNone();
            }
        }
        updateBar();
    }

    /** Action sheet: download / delete for the camera, delete / share for the phone. */
    private void showOptDialog() {
        if (optDialog == null) {
            optDialog = new FileOptDialog(getActivity(), R.style.confirm_dialog);
        }
        optDialog.show();
        // Camera buttons are offered only when the camera list is editing; the listeners are set
        // again on every show of the reused dialog.
        optDialog.setDeviceMode(pendingItem == fileDevFragment);
        optDialog.setDeviceDownloadClickListener(this);
        optDialog.setDeviceDeleteClickListener(this);
        optDialog.setLocalDeleteClickListener(this);
        optDialog.setLocalShareClickListener(this);
        optDialog.setOnCancelListener(new ToggleCancelListener(this));
        // The action button stays selected until runOperation or the cancel listener clears it.
        toggleView.setSelected(true);
    }

    /**
     * The list runs the operation on its selection (it leaves checkable mode itself and still
     * needs the selection), so only the bar leaves edit mode here.
     */
    private void runOperation(int operate) {
        UNLog.debug_print(0, TAG, "runOperation(" + operate + ")");
        // optDialog exists here, because these operation buttons live only inside it.
        optDialog.dismiss();
        toggleView.setSelected(false);
        if (pendingItem == fileDevFragment) {
            // The list runs the operation before endEditBar clears pendingItem, which still picks
            // the target at this point.
            fileDevFragment.onChildClickConfirm(operate);
        } else if (pendingItem == localFileFragment) {
            localFileFragment.onChildClickConfirm(operate);
        }
        endEditBar();
        // editMode turns false and ItemState(false) is posted only after the bar has been reset.
        editMode = false;
        EventBus.getDefault().post(new ItemState(editMode));
    }

    private void endEditBar() {
        pendingItem = null;
        selectedCount = 0;
        allChosen = false;
        updateBar();
    }

    private void updateBar() {
        // Lists can report before the view exists or after detach; then there is nothing to draw.
        if (editButton == null || !isAdded()) {
            return;
        }
        // Example: the phone list editing with 3 selected shows the done label, choose-all, the
        // count 3 and the action button, and hides latest.
        boolean editing = pendingItem != null;
        editButton.setText(editing ? R.string.filedev_edit_done : R.string.filedev_edit);
        chooseAllButton.setVisibility(editing ? View.VISIBLE : View.GONE);
        chooseAllButton.setText(allChosen ? R.string.filedev_choose_none : R.string.filedev_choose_all);
        countView.setVisibility(editing ? View.VISIBLE : View.GONE);
        countView.setText(getString(R.string.filedev_selected, selectedCount));
        toggleView.setVisibility(editing ? View.VISIBLE : View.GONE);
        // The latest-file button appears only on the camera tab and outside edit mode.
        latestButton.setVisibility(!editing && showingDevice ? View.VISIBLE : View.GONE);
    }
}
