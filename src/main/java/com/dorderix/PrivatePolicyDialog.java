/*
 * A centred dialog with a title, optional body text and two buttons, built entirely in the
 * constructor from the private_policy_dialog layout. Each button dismisses the dialog and then
 * forwards the click to the listener set with setOnDialogClickListener, if there is one. Callers
 * attach the listener after construction and before show(). The window has a transparent
 * background and 80 percent of the screen width.
 */
package com.dorderix;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class PrivatePolicyDialog extends Dialog  {

    private Context context;
    /**
     * Null until setOnDialogClickListener is called; until then a click only dismisses the dialog.
     */
    private OnDialogClickListener dialogClickListener;

    private Button okBtn;
    private Button cancelBtn;
    private TextView titleTv;
    private TextView contentTv;

    public PrivatePolicyDialog(Context context, String title, String content, String okText, String cancelText,Spanned spanned) {
        super(context);
        this.context = context;
        initalize(title,content,okText,cancelText,spanned);
    }


    /**
     * Rules for the body: non-null content is shown as plain text; a non-null spanned replaces it,
     * makes the view visible and enables link clicks; if both are null the view is hidden. For
     * example, passing null content with HTML gives an HTML body with tappable links.
     */
    private void initalize(String title, String content, String okText, String cancelText,Spanned spanned) {

        // The layout must be set before the findViewById calls below, which look their views up in
        // it.
        setContentView(LayoutInflater.from(context).inflate(R.layout.private_policy_dialog, null));
        initWindow();

        titleTv = findViewById(R.id.title_name);
        titleTv.setText(title);

        contentTv = findViewById(R.id.text_view);
        if(content != null) {
            contentTv.setText(content);
        }
        else
        {
            contentTv.setVisibility(View.GONE);
        }
        if( spanned != null )
        {
            contentTv.setText(spanned);
            contentTv.setMovementMethod(LinkMovementMethod.getInstance());
            contentTv.setVisibility(View.VISIBLE);
        }


        okBtn = findViewById(R.id.btn_ok);
        cancelBtn = findViewById(R.id.btn_cancel);



        okBtn.setText(okText);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing comes first, so the dialog closes even when no listener is set.
                dismiss();
                if (dialogClickListener != null) {
                    dialogClickListener.onOKClick();
                }
            }
        });

        cancelBtn.setText(cancelText);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogClickListener != null) {
                    dialogClickListener.onCancelClick();
                }
            }
        });
    }


    private void initWindow(){
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();//获得窗口的大小
        // Example: a screen 1080 pixels wide gives an 864-pixel dialog; the int cast drops any
        // fraction.
        lp.width = (int) (displayMetrics.widthPixels * 0.8);  // 宽度设为屏幕宽度的0.8
        lp.gravity = Gravity.CENTER;//设置窗口在屏幕中显示的位置

        dialogWindow.setAttributes(lp);//设置窗口的属性
    }


    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.dialogClickListener = listener;
    }

    public interface OnDialogClickListener {
        void onOKClick();
        void onCancelClick();
    }
}
