/*
 * Shows an authentication screen, offers fingerprint unlock in lock mode, and then sends the user
 * onward according to the launching intent's extras. onCreate reads the mode, finish mode, server,
 * auto-login flag and shortcut page from the extras and hosts an AuthenticationFragment that gets
 * the same bundle. In lock mode it also prepares Android Keystore AES keys and shows a fingerprint
 * dialog bound to a cipher. onAuthenticated uses the stored finish mode to open the server login,
 * open the base page, or simply close. The app-wide authentication-running flag is set in onCreate
 * and cleared in onDestroy.
 */
package com.zendavel.qsirch.activity;

import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zendavel.login.naslogin.ServerLogin;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.application.AppInstance;
import com.zendavel.qsirch.fragment.AuthenticationFragment;
import com.zendavel.qsirch.security.FingerprintAuthenticationDialogFragment;
import com.zendavel.qsirch.util.SimpleUtils;
import com.zendavel.qsirch.util.UIUtils;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class AuthenticationActivity extends AppCompatActivity {

    /**
     * Extra key for the mode, whose values are CREATE_MODE and LOCK_MODE; FINISH_MODE holds one of
     * TO_LOGIN, TO_CLOSE, TO_START_BY_SHORTCUTS or TO_SETTING.
     */
    public static String MODE = "mode";
    /**
     * MODE values. A missing MODE means LOCK_MODE.
     */
    public static int CREATE_MODE = 0;
    public static int LOCK_MODE = 1;
    /**
     * Although declared beside the mode values, TO_SETTING and TO_START_BY_SHORTCUTS are only
     * compared with finishMode. LOCK_MODE and TO_CLOSE share the value 1 but come from different
     * extras.
     */
    public static int TO_SETTING = 3;
    public static int TO_START_BY_SHORTCUTS = 2;

    public static int TO_CLOSE = 1;
    public static int TO_LOGIN = 0;

    public static String FINISH_MODE = "finish_mode";
    /**
     * Mirrors the MODE extra and is set in initUI, so onBackPressed relies on onCreate having run.
     */
    private int mode = 0;

    private int finishMode = 0;

    /**
     * Server, auto-login flag and shortcut page are captured from the extras so that
     * onAuthenticated can forward them.
     */
    private QCL_Server selServer = null;
    private boolean autoLogin = true;
    private String shortcutPage = "";

    private AuthenticationFragment authenticationFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleUtils.isTablet(this);
        // The layout must be set before findViewById and before initUI commits the fragment into
        // fragment_main_container.
        setContentView(R.layout.activity_authentication);
        // Marks authentication as running in AppInstance for as long as this activity lives;
        // onDestroy clears it again.
        AppInstance.getInstance().setAuthenticationRunning(true);
        ViewGroup rootLayout = findViewById(R.id.main_container);
        UIUtils.adjustUI(rootLayout);
        initUI();
        // Fingerprint setup comes after the fragment is committed, and it rereads MODE from the
        // intent rather than using the field.
        checkFingerprint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppInstance.getInstance().setAuthenticationRunning(false);
    }

    @Override
    public void onBackPressed() {
        // In CREATE_MODE, and in LOCK_MODE with finish mode TO_SETTING, back behaves normally. Any
        // other lock-mode back press brings the home screen to the front and leaves this activity
        // in place, and any other mode does nothing.
        if (mode == CREATE_MODE) {
            super.onBackPressed();
        }else if(mode == LOCK_MODE){
            if(finishMode == TO_SETTING){
                super.onBackPressed();
            }else {
                bringAPPtoHome();
            }
        }
    }

    public void bringAPPtoHome(){
        try {
            // ACTION_MAIN with CATEGORY_HOME opens the launcher, and NEW_TASK lets it start from
            // this context; failures are printed and ignored.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUI(){
        // The activity must be started with extras, or these calls throw. A missing MODE means
        // LOCK_MODE and a missing FINISH_MODE means TO_CLOSE, so a bundle without either locks and
        // then just closes.
        mode = getIntent().getExtras().getInt(MODE,LOCK_MODE);
        finishMode = getIntent().getExtras().getInt(FINISH_MODE,TO_CLOSE);
        selServer = (QCL_Server) getIntent().getExtras().get("server");
        // When absent, autologin reads as false and shortcuts_page as null.
        autoLogin = getIntent().getExtras().getBoolean("autologin");
        shortcutPage =  getIntent().getExtras().getString("shortcuts_page");
        authenticationFragment = new AuthenticationFragment();
        Bundle extra = getIntent().getExtras();
        // The fragment gets the same extras bundle, so it sees the same mode and server.
        authenticationFragment.setArguments(extra);
        switchContent(authenticationFragment);
    }

    public void switchContent(Fragment fragment) {
        // Replaces whatever fragment is in fragment_main_container, with no transition; commit is
        // asynchronous, so the fragment attaches after this call returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_main_container, fragment)
                .setTransition(FragmentTransaction.TRANSIT_NONE)
                .commit();
    }

    public void checkFingerprint(){
        // A missing MODE defaults to LOCK_MODE here, as in initUI.
        if(getIntent().getExtras().getInt(MODE,LOCK_MODE)==LOCK_MODE){
            initFingerprintKey();
        }
    }

    static final String DEFAULT_KEY_NAME = "default_key";
    private static final String DIALOG_FRAGMENT_TAG = "myFragment";
    private static final String SECRET_MESSAGE = "Very secret message";
    private static final String KEY_NAME_NOT_INVALIDATED = "key_not_invalidated";

    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;

/*-------------------------FingerprintManager and keyGen------------------------------------------*/

    private void initFingerprintKey() {
        // Each lookup failure is rethrown unchecked, so a device lacking the AndroidKeyStore
        // provider or AES/CBC/PKCS7 stops the activity here.
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
        try {
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }

        Cipher defaultCipher;
        try {
            defaultCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }

        // Either service may be null. If a service is missing, the lock screen is not secure or no
        // fingerprint is enrolled, no key is made and no dialog appears.
        KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
        FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);

        // Only with a secure lock screen and enrolled fingerprints
        if (keyguardManager != null && keyguardManager.isKeyguardSecure()
                && fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints()) {
            // Two keys are made: DEFAULT_KEY_NAME becomes unusable once a new fingerprint is
            // enrolled, while KEY_NAME_NOT_INVALIDATED survives enrollment. The dialog gets the
            // first.
            createKey(DEFAULT_KEY_NAME, true);
            createKey(KEY_NAME_NOT_INVALIDATED, false);
            showFingerprintDialog(defaultCipher, DEFAULT_KEY_NAME);
        }
    }

    public void createKey(String keyName, boolean invalidatedByEnrollment) {    //Generates an AES key
        try {
            // load(null) readies the AndroidKeyStore instance, which takes no stream or password.
            mKeyStore.load(null);

            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                    keyName,KeyProperties.PURPOSE_ENCRYPT| KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // With true, enrolling another biometric permanently invalidates the key, which
            // initCipher then reports by returning false.
            builder.setInvalidatedByBiometricEnrollment(invalidatedByEnrollment);
            // The generator comes from the AndroidKeyStore provider, so the key is kept in that
            // keystore under keyName, and using it requires user authentication.
            mKeyGenerator.init(builder.build());
            mKeyGenerator.generateKey();
        } catch (NoSuchAlgorithmException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException exc) {
            throw new RuntimeException(exc);
        }
    }

    //-----------------Initialize Cipher------------------------------------//
    private boolean initCipher(Cipher cipher, String keyName) {
        try {
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(keyName, null);
            // Init succeeds now, but because the key requires user authentication, the cipher
            // works only after a fingerprint check through the CryptoObject.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    //------------------------------FingerPrint Dialog---------------------------------//
    private void showFingerprintDialog(Cipher cipher, String keyName) {
        // Both branches show the same dialog with the cipher in a CryptoObject under
        // DIALOG_FRAGMENT_TAG, and only the stage differs. The dialog uses the framework fragment
        // manager, not the support one that switchContent uses.
        if (initCipher(cipher, keyName)) {
            FingerprintAuthenticationDialogFragment fragment = new FingerprintAuthenticationDialogFragment();
            fragment.setCryptoObject(new FingerprintManager.CryptoObject(cipher));
            fragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT);
            fragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
        } else {
            FingerprintAuthenticationDialogFragment fragment = new FingerprintAuthenticationDialogFragment();
            fragment.setCryptoObject(new FingerprintManager.CryptoObject(cipher));
            fragment.setStage(
                    FingerprintAuthenticationDialogFragment.Stage.NEW_FINGERPRINT_ENROLLED);
            fragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
        }
    }

    public void onAuthenticated(boolean withFingerprint, FingerprintManager.CryptoObject cryptoObject) {

        // Routing depends only on finishMode; TO_SETTING matches no branch, so the activity stays
        // open after authentication.
        if(finishMode==TO_LOGIN) {
            // Reusing the launching intent keeps all its extras, including mode and finish_mode,
            // and the puts below overwrite the forwarded keys with the values read in initUI.
            final Intent intent = getIntent();
            intent.setAction("navigatelogin");
            intent.putExtra("server", selServer);
            intent.putExtra("autologin", autoLogin);
            intent.putExtra("shortcuts_page", shortcutPage);
            intent.setClass(this, ServerLogin.class);
            startActivity(intent);
            // finish takes this screen out of the back stack once login is started.
            finish();
        }else if(finishMode==TO_CLOSE){
            finish();
        }else if(finishMode==TO_START_BY_SHORTCUTS){
            // Opens BasePageActivity with the launching intent's extras and action plus the
            // shortcut page, then finishes.
            final Intent intent = getIntent();
            intent.putExtra("shortcuts_page", shortcutPage);
            intent.setClass(this, BasePageActivity.class);
            startActivity(intent);
            finish();
        }

    }
}
