package lv.lanribex.mobile.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import lv.lanribex.mobile.ui.core.BaseFragment;

/**
 * Login form that cross-fades between the input fields and a progress status view.
 */
public final class LoginActivity$LoginFragment extends BaseFragment
{

    public final void attemptLogin()
    {
        // Errors from the previous attempt are cleared before a new one starts.
        mEmailView.setError(null);
        mPasswordView.setError(null);
        mEmailView.getText().toString();
        mPasswordView.getText().toString();
        mLoginStatusMessageView.setText(2131099809);
        showProgress(true);
    }

    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // Inflated without a parent, so the container's layout params are not applied to the XML
        // root.
        return layoutinflater.inflate(2130903094, null, false);
    }

    public final void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        mEmailView = (EditText)view.findViewById(2131558479);
        mPasswordView = (EditText)view.findViewById(2131558462);
        mPasswordView.setOnEditorActionListener(new LoginActivity$LoginFragment$1(this));
        mRememberView = (CheckBox)view.findViewById(2131558469);
        mLoginFormView = view.findViewById(2131558534);
        mLoginStatusView = view.findViewById(2131558587);
        mLoginStatusMessageView = (TextView)view.findViewById(2131558465);
        view.findViewById(2131558475).setOnClickListener(new LoginActivity$LoginFragment$2(this));
    }

    /**
     * From API 13 both views are faded with the short animation time, and the listeners set the
     * final visibility. Older versions switch visibility at once.
     */
    @TargetApi(13)
    final void showProgress(boolean show)
    {
        if (Build.VERSION.SDK_INT >= 13)
        {
            int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            // Made visible before fading so the fade-in can be seen. The end listener hides it
            // again when show is false.
            mLoginStatusView.setVisibility(0);
            ViewPropertyAnimator statusAnimator = mLoginStatusView.animate();
            float statusAlpha;
            float formAlpha;
            if (show)
            {
                statusAlpha = 1.0F;
            } else
            {
                statusAlpha = 0.0F;
            }
            statusAnimator.setDuration(animTime).alpha(statusAlpha).setListener(new LoginActivity$LoginFragment$3(this, show));
            mLoginFormView.setVisibility(0);
            ViewPropertyAnimator formAnimator = mLoginFormView.animate();
            formAlpha = 0.0F;
            if (!show)
            {
                formAlpha = 1.0F;
            }
            formAnimator.setDuration(animTime).alpha(formAlpha).setListener(new LoginActivity$LoginFragment$4(this, show));
            return;
        } else
        {
            mLoginStatusView.setVisibility(show ? 0 : 8);
            mLoginFormView.setVisibility(show ? 8 : 0);
            return;
        }
    }

    private CheckBox mRememberView;
    View mLoginFormView;
    View mLoginStatusView;
    private TextView mLoginStatusMessageView;
    EditText mPasswordView;
    /**
     * The default Handler constructor binds to the thread that creates the fragment.
     */
    private final Handler loginHandler = new LoginActivity$LoginFragment$5(this);
    EditText mEmailView;

}
