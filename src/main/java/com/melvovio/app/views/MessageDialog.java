/*
 * Shows a themed dialog from layout_info_dialog with an optional title, message, text input and up
 * to two buttons. Setters only store values in fields; onCreate reads them once, so they must be
 * called before the dialog is first shown, and later calls do not change a dialog that is already
 * built. For each text a non-blank string wins over a resource id, and -1 marks an id, color or
 * input type as unset. Button clicks go to onClick, which hands the dialog to the registered
 * listener or dismisses it when no listener is set.
 */
package com.melvovio.app.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.deutschepostag36783.R;

public class MessageDialog extends Dialog implements View.OnClickListener{

    private int titleResId = -1;
    private String title;

    private int positiveResId = -1;
    private String positiveText;

    private int negativeResId = -1;
    private String negativeText;

    private int messageResId = -1;
    private String message;

    private int hintResId = -1;
    private String hint;

    private int inputTextResId = -1;
    private String inputText;

    private int positiveTextColor = ThemeColors.getColor("textcolorButtons");
    private int negativeTextColor = ThemeColors.getColor("textcolorButtons");

    private int positiveBackgroundColor = ThemeColors.getColor("buttonBackgroundColor");
    private int negativeBackgroundColor = ThemeColors.getColor("buttonBackgroundColor");
    /**
     * Background colors use -1 as unset, so opaque white (0xFFFFFFFF, which is -1 as an int) is
     * never applied as a background.
     */
    private int parentBackgroundColor = -1;

    private int inputType = -1;

    private boolean showInput;

    private INegativeButtonClickListener negativeListener;
    private IPositiveButtonClickListener positiveListener;

    protected Context context;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private EditText inputField;

    /**
     * showInput is fixed here; it decides whether onCreate reveals and fills the input field and
     * whether getInputText reads it.
     */
    public MessageDialog(Context context, boolean showInput) {
        super(context);
        this.context = context;
        this.showInput = showInput;
    }

    public void setPositiveListener(IPositiveButtonClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setTitleText(String title){
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click only dismisses the dialog. With one, the listener decides
        // whether to dismiss, because nothing here dismisses after calling it.
        switch(v.getId()){
            case R.id.bt_positive:{
                if(null == positiveListener){
                    MessageDialog.this.dismiss();
                }else{
                    this.positiveListener.onPositiveClick(v,MessageDialog.this);
                }
                break;
            }

            case R.id.bt_negative:{
                if(null == negativeListener){
                    MessageDialog.this.dismiss();
                }else{
                    this.negativeListener.onNegativeClick(v,MessageDialog.this);
                }
                break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_info_dialog);
        this.titleView = (TextView)findViewById(R.id.tv_title);
        this.messageView = (TextView)findViewById(R.id.tv_message);
        this.positiveButton = (Button)findViewById(R.id.bt_positive);
        this.negativeButton = (Button)findViewById(R.id.bt_negative);

        if(-1 != parentBackgroundColor){
            findViewById(R.id.parent).setBackgroundColor(parentBackgroundColor);
        }

        // A view is made visible only when text is supplied; with neither a string nor an id, its
        // visibility stays as the layout declares it.
        if(!StringUtils.isBlank(title)){
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }else if(-1 != titleResId){
            titleView.setText(titleResId);
            titleView.setVisibility(View.VISIBLE);
        }

        if(!StringUtils.isBlank(message)){
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }else if(-1 != messageResId){
            messageView.setText(messageResId);
            messageView.setVisibility(View.VISIBLE);
        }

        if(showInput){
            this.inputField = (EditText)findViewById(R.id.et_input);
            inputField.setVisibility(View.VISIBLE);
            if(!StringUtils.isBlank(hint)){
                inputField.setHint(hint);
            }else if(-1 != hintResId){
                inputField.setHint(hintResId);
            }

            // The input type is applied only when setInputType was called with a value other than
            // -1.
            if(-1 != inputType){
                inputField.setInputType(inputType);
            }

            if(!StringUtils.isBlank(inputText)){
                inputField.setText(inputText);
            }else if(-1 != inputTextResId){
                inputField.setText(inputTextResId);
            }
        }

        if(!StringUtils.isBlank(positiveText)){
            positiveButton.setText(positiveText);
            positiveButton.setVisibility(View.VISIBLE);
        }else if(-1 != positiveResId){
            positiveButton.setText(positiveResId);
            positiveButton.setVisibility(View.VISIBLE);
        }

        // The text color is always set, while the background is skipped when it equals -1.
        positiveButton.setTextColor(positiveTextColor);
        if(-1 != positiveBackgroundColor){
            positiveButton.setBackgroundColor(positiveBackgroundColor);
        }
        positiveButton.setOnClickListener(this);

        if(!StringUtils.isBlank(negativeText)){
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
        }else if(-1 != negativeResId){
            negativeButton.setText(negativeResId);
            negativeButton.setVisibility(View.VISIBLE);
        }

        negativeButton.setTextColor(negativeTextColor);
        if(-1 != negativeBackgroundColor){
            negativeButton.setBackgroundColor(negativeBackgroundColor);
        }
        negativeButton.setOnClickListener(this);

        // The separator between the buttons is hidden whenever at least one of them is GONE.
        if(View.GONE==positiveButton.getVisibility() || View.GONE==negativeButton.getVisibility()){
            findViewById(R.id.viewSeparator).setVisibility(View.GONE);
        }

        if(View.GONE==positiveButton.getVisibility() || View.GONE==negativeButton.getVisibility()){
            findViewById(R.id.viewSeparator).setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitle(int titleResId) {
        this.titleResId = titleResId;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNegativeListener(INegativeButtonClickListener listener) {
        this.negativeListener = listener;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public void setPositiveTextColor(int positiveTextColor) {
        this.positiveTextColor = positiveTextColor;
    }

    public void setPositiveBackgroundColor(int positiveBackgroundColor) {
        this.positiveBackgroundColor = positiveBackgroundColor;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * With showInput true this reads inputField, which exists only after onCreate, so it must not
     * be called before the dialog has been created; with showInput false it returns an empty
     * string.
     */
    public String getInputText() {
        if(showInput){
            return inputField.getText().toString();
        }
        return "";
    }

    /**
     * The listener receives the dialog, so it can read getInputText and decide whether to dismiss
     * it.
     */
    public interface IPositiveButtonClickListener{
        public void onPositiveClick(View v, MessageDialog dialog);
    }

    public interface INegativeButtonClickListener{
        public void onNegativeClick(View v, MessageDialog dialog);
    }

}
