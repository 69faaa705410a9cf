/*
 * Builds the app's custom dialogs from XML layouts. Each public factory gets a title-less Dialog
 * from createDialog or createWrapDialog, inflates a layout, fills in its title, message or list,
 * attaches the caller's click listeners and sets the view as content. The dialog is returned
 * unshown, so the caller shows it, and the listeners decide when it is dismissed. Both create
 * methods cast the context to Activity, so every factory except getLoadingDialog needs an Activity
 * context. setDialogMessage can later change the text of any dialog whose layout holds the shared
 * message view.
 */
package com.ixderex.mp3.qianqian.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.mp3.qianqian.android.R;
import com.ixderex.mp3.qianqian.android.activity.ItemData;

import java.util.List;

public class DialogUtils {

    /**
     * Builds a plain list dialog whose rows come from aItems through DialogListAdapter, without
     * hints. aListener receives the clicked row's position in aItems, so the caller looks up the
     * item and dismisses the dialog itself.
     */
    public static Dialog getListDialog(Context aContext, String aTitle,
            List<ItemData> aItems,
            AdapterView.OnItemClickListener aListener,
            View.OnClickListener cancelListener) {
        // createDialog must run before setContentView: it requests the no-title window feature,
        // and Android throws if a feature is requested after content has been added.
        Dialog dialog = createDialog(aContext);
        View view = LayoutInflater.from(aContext)
                .inflate(R.layout.layout_dialog_list, null);

        TextView titleText = (TextView) view
                .findViewById(R.id.dialog_list_title);
        titleText.setText(aTitle);

        ListView list = (ListView) view.findViewById(R.id.dialog_list);
        BaseAdapter adapter = new DialogListAdapter(aContext,
                R.layout.layout_dialog_list_item,
                R.id.dialog_list_item_text, aItems);
        list.setAdapter(adapter);
        // A cache color hint of 0 is transparent, so the list doesn't paint a solid background
        // behind its rows while it scrolls.
        list.setCacheColorHint(0);
        list.setTextFilterEnabled(false);
        list.setOnItemClickListener(aListener);

        // 隐藏确认和取消按钮
        LinearLayout sureCancel = (LinearLayout) view
                .findViewById(R.id.sure_cancel);
        sureCancel.setVisibility(View.GONE);

        // With the two-button row hidden, this single cancel view is the only button left in the
        // shared list layout; getListSingleChoiceDialog does the reverse and hides the
        // single-cancel row instead.
        TextView textViewCancel = (TextView) view
                .findViewById(R.id.dialog_list_cancel);
        textViewCancel.setOnClickListener(cancelListener);

        dialog.setContentView(view);
        return dialog;
    }
    
    /**对话框显示列表，显示比特率文件大小*/
    public static Dialog getChooseBitRateDialog(Context aContext, String aTitle,
            List<ItemData> aItems,
            AdapterView.OnItemClickListener aListener,
            View.OnClickListener cancelListener) {
        // Same as getListDialog except that the adapter is built with displayHint true, so each
        // row also shows the item's mHint beside its title.
        Dialog dialog = createDialog(aContext);
        View view = LayoutInflater.from(aContext)
                .inflate(R.layout.layout_dialog_list, null);

        TextView titleText = (TextView) view
                .findViewById(R.id.dialog_list_title);
        titleText.setText(aTitle);

        ListView list = (ListView) view.findViewById(R.id.dialog_list);
        BaseAdapter adapter = new DialogListAdapter(aContext,
                R.layout.layout_dialog_list_item,
                R.id.dialog_list_item_text, aItems,true);
        list.setAdapter(adapter);
        list.setCacheColorHint(0);
        list.setTextFilterEnabled(false);
        list.setOnItemClickListener(aListener);

        // 隐藏确认和取消按钮
        LinearLayout sureCancel = (LinearLayout) view
                .findViewById(R.id.sure_cancel);
        sureCancel.setVisibility(View.GONE);

        TextView textViewCancel = (TextView) view
                .findViewById(R.id.dialog_list_cancel);
        textViewCancel.setOnClickListener(cancelListener);

        dialog.setContentView(view);
        return dialog;
    }
    
    /**
     * List SingleChoice Dialog 
     */
    public static Dialog getListSingleChoiceDialog(Context aContext, String aTitle,
    		String[] aString,int position,
            AdapterView.OnItemClickListener aListener,
            View.OnClickListener sureListener,View.OnClickListener cancelListener) {
        // Rows are the plain strings in aString, one per row, and position is the row checked when
        // the dialog opens. The user's pick is reported through aListener, while sureListener and
        // cancelListener handle the two buttons.
        Dialog dialog = createDialog(aContext);
        View view = LayoutInflater.from(aContext).inflate(R.layout.layout_dialog_list, null);

        TextView titleText = (TextView) view.findViewById(R.id.dialog_list_title);
        titleText.setText(aTitle);
        
        ListView list = (ListView) view.findViewById(R.id.dialog_list);
        // Passing only a layout id makes ArrayAdapter treat the whole circle_choice_layout row as
        // the TextView that shows each string, so that layout's root must be a TextView.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(aContext,R.layout.circle_choice_layout,
                aString);
        list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(aListener);
        
        // setItemChecked does nothing while the list is in CHOICE_MODE_NONE, so this call must
        // follow setChoiceMode; in single-choice mode, checking one row clears any other.
        list.setItemChecked(position, true);

        TextView textViewSure = (TextView) view.findViewById(R.id.dialog_text_save);
        textViewSure.setOnClickListener(sureListener);
        TextView textViewCancel = (TextView) view.findViewById(R.id.dialog_text_cancel);
        textViewCancel.setOnClickListener(cancelListener);
        
        LinearLayout onlyCancel = (LinearLayout) view.findViewById(R.id.only_cancel);
        // Hiding the single-cancel row leaves the save and cancel pair visible, the opposite of
        // what the two ItemData list dialogs do.
        onlyCancel.setVisibility(View.GONE);

        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Adapter for the ItemData list dialogs: each row shows an optional icon, the title and, when
     * mDisplayHint is set, the hint. It keeps its own reference to the same list it hands to
     * ArrayAdapter, and getView reads rows from that reference.
     */
    static class DialogListAdapter extends ArrayAdapter<ItemData> {

        private Context mContext;
        int mLayoutID;
        private List<ItemData> mDatas;
        int mNowPlayingPos = -1;
        /**
         * Set only through the five-argument constructor: getChooseBitRateDialog passes true,
         * while getListDialog uses the four-argument form and leaves it false.
         */
        boolean mDisplayHint = false;

        LayoutInflater inflater;

        public DialogListAdapter(Context context, int resource,
                int textViewResourceId, List<ItemData> datas) {
            super(context, resource, textViewResourceId, datas);
            mContext = context;
            mLayoutID = resource;
            mDatas = datas;
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
        
        public DialogListAdapter(Context context, int resource,
                int textViewResourceId, List<ItemData> datas, boolean displayHint) {
            super(context, resource, textViewResourceId, datas);
            mContext = context;
            mLayoutID = resource;
            mDatas = datas;
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mDisplayHint = displayHint;
        }

        /**
         * Stored in each row's tag, so a recycled row is rebound without calling findViewById
         * again.
         */
        static class ViewHolder {
            public TextView mText;
            public ImageView mIcon;
            public TextView mTextHint;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemData item = mDatas.get(position);
            ViewHolder viewHolder;

            // A null convertView means no recycled row is available, so the row is inflated and
            // its views are looked up once. Otherwise the holder stored in its tag is reused.
            if (convertView == null) {
                convertView = inflater.inflate(mLayoutID, null);
                viewHolder = new ViewHolder();

                viewHolder.mIcon = (ImageView) convertView
                        .findViewById(R.id.dialog_list_item_icon);
                viewHolder.mText = (TextView) convertView
                        .findViewById(R.id.dialog_list_item_text);
                viewHolder.mTextHint = (TextView) convertView
                        .findViewById(R.id.dialog_list_item_text_hint);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Visibility is set on every bind, so a recycled row that showed an icon hides it when
            // the new item has none.
            if (item.mIcon != null) {
                viewHolder.mIcon.setImageDrawable(item.mIcon);
                viewHolder.mIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mIcon.setVisibility(View.GONE);
            }
            
            viewHolder.mText.setText(item.mTitle);
            // When hints are off, the hint view is left untouched and keeps whatever text and
            // visibility the row already has.
            if (mDisplayHint) {
                viewHolder.mTextHint.setText(item.mHint);
                viewHolder.mTextHint.setVisibility(View.VISIBLE);
            }
            
            return convertView;
        }
    }

    /**
     * Two-button text dialog: aPositiveClickListener goes on the save view and
     * aNegativeClickListener on the cancel view. Neither listener is wrapped, so the dialog stays
     * open unless the listener dismisses it.
     */
    public static Dialog getMessageDialog(Context aContext,
            String aTitle, String aMessage,
            View.OnClickListener aPositiveClickListener,
            View.OnClickListener aNegativeClickListener) {
        Dialog dialog = createDialog(aContext);
        View view = LayoutInflater.from(aContext).inflate(
                R.layout.layout_dialog_text, null);
        TextView titleText = (TextView) view
                .findViewById(R.id.dialog_text_title);
        titleText.setText(aTitle);

        TextView msgText = (TextView) view
                .findViewById(R.id.dialog_text_message);
        msgText.setText(aMessage);

        TextView saveText = (TextView) view.findViewById(R.id.dialog_text_save);
        saveText.setOnClickListener(aPositiveClickListener);

        TextView cancelText = (TextView) view
                .findViewById(R.id.dialog_text_cancel);
        cancelText.setOnClickListener(aNegativeClickListener);
        dialog.setContentView(view);
        return dialog;
    }
    
    public static Dialog getMessageOnlyCloseDialog(Context aContext,
            String aTitle, String aMessage,
            View.OnClickListener aPositiveClickListener,
            View.OnClickListener aNegativeClickListener) {
        // Uses createWrapDialog, so the window wraps its content in both directions. The layout's
        // only button is the cancel view, which gets aNegativeClickListener.
        Dialog dialog = createWrapDialog(aContext);
        View view = LayoutInflater.from(aContext).inflate(
                R.layout.layout_dialog_text_onlyclosebutton, null);
        TextView titleText = (TextView) view
                .findViewById(R.id.dialog_text_title);
        titleText.setText(aTitle);

        TextView msgText = (TextView) view
                .findViewById(R.id.dialog_text_message);
        msgText.setText(aMessage);

        TextView cancelText = (TextView) view
                .findViewById(R.id.dialog_text_cancel);
        cancelText.setOnClickListener(aNegativeClickListener);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Reuses the two-button text layout from getMessageDialog, relabels its save button with
     * R.string.quit and makes a third, minimize button visible together with its separator line.
     * The dialog then offers quit, minimize and cancel, each with its own listener.
     */
    public static Dialog getQuitDialog(
            Context aContext, String aTitle, String aMessage,
            View.OnClickListener aPositiveClickListener,
            View.OnClickListener aMinimizeClickListener,
            View.OnClickListener aNegativeClickListener) {
        Dialog dialog = createDialog(aContext);
        View view = LayoutInflater.from(aContext).inflate(
                R.layout.layout_dialog_text, null);
        TextView titleText = (TextView) view
                .findViewById(R.id.dialog_text_title);
        titleText.setText(aTitle);

        TextView msgText = (TextView) view
                .findViewById(R.id.dialog_text_message);
        msgText.setText(aMessage);

        TextView saveText = (TextView) view.findViewById(R.id.dialog_text_save);
        saveText.setText(R.string.quit);
        saveText.setOnClickListener(aPositiveClickListener);

        TextView cancelText = (TextView) view
                .findViewById(R.id.dialog_text_cancel);
        cancelText.setOnClickListener(aNegativeClickListener);

        TextView minimizeText = (TextView) view
                .findViewById(R.id.dialog_text_minimize);
        minimizeText.setVisibility(View.VISIBLE);
        view.findViewById(R.id.quit_seperate_line).setVisibility(View.VISIBLE);
        minimizeText.setOnClickListener(aMinimizeClickListener);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Changes the message of a dialog that is already built. Dialog.findViewById returns null when
     * the view isn't in the content, so dialogs without the message view, such as the list
     * dialogs, are left as they are.
     */
    public static void setDialogMessage(Dialog dialog, String message) {
        TextView textMessage = (TextView) dialog
                .findViewById(R.id.dialog_text_message);
        if (textMessage != null) {
            textMessage.setText(message);
        }
    }

    /**
     * Casts aContext to Activity to reach its window manager, so an application or service context
     * throws ClassCastException. The no-title feature is requested here, before any caller sets
     * content. The width wraps the content, while the height keeps the value already in the window
     * attributes.
     */
    public static Dialog createDialog(final Context aContext) {
        Dialog dialog = new Dialog(aContext);
        WindowManager wm = ((Activity) aContext).getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getWidth();
        display.getHeight();
        Window dialogWindow = dialog.getWindow();

        // remove system title
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        
        dialogWindow.setAttributes(lp);
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, lp.height);
        return dialog;
    }

    /**
     * Same as createDialog, but the window wraps its content in height as well as width;
     * getMessageOnlyCloseDialog is its only caller here.
     */
    public static Dialog createWrapDialog(final Context aContext) {
        Dialog dialog = new Dialog(aContext);
        WindowManager wm = ((Activity) aContext).getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getWidth();
        display.getHeight();
        Window dialogWindow = dialog.getWindow();

        // remove system title
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        
        dialogWindow.setAttributes(lp);
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
    
    /**
     * Returns an indeterminate ProgressDialog, a spinner with no progress value. It is built
     * directly rather than through createDialog, so it keeps the standard title that shows aTitle
     * and involves no Activity cast.
     */
    public static ProgressDialog getLoadingDialog(Context aContext, String aTitle, String aMessage) {
        ProgressDialog dialog = new ProgressDialog(aContext);
        dialog.setTitle(aTitle);
        dialog.setMessage(aMessage);
        dialog.setIndeterminate(true);
        return dialog;
    } 
}
