/*
 * Robolectric tests of the app lock in AuthenticationActivity: a passcode set from the settings
 * switch and asked for again when the settings screen restarts, a mismatched confirmation, and
 * unlocking with an enrolled fingerprint. type() enters digits by clicking keypad buttons, and
 * start() launches the activity with a mode and a finish mode in its intent. Robolectric has no
 * AndroidKeyStore, so installDeviceKeyStore registers DeviceKeyStore before each test; code asking
 * for that provider by name then finds one.
 */
package com.zendavel.qsirch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.widget.TextView;

import androidx.preference.SwitchPreferenceCompat;
import org.robolectric.RuntimeEnvironment;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.fragment.SettingsFragment;
import com.zendavel.qsirch.security.FingerprintAuthenticationDialogFragment;
import com.zendavel.qsirch.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** App lock: a passcode set from the settings, asked again when the app returns to the foreground. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {
    /**
     * Indexed by digit value, so DIGITS[3] holds the id of the 3 key.
     */
    private static final int[] DIGITS = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
            R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};

    private static void type(Activity activity, String code) {
        for (char c : code.toCharArray()) {
            // c - '0' turns '7' into 7; code must hold only ASCII digits, or the index falls
            // outside the array.
            activity.findViewById(DIGITS[c - '0']).performClick();
        }
        // Clicks may post work to the main looper; idling runs it before the caller checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void installDeviceKeyStore() {
        // Providers are registered for the whole process and kept for later tests, so the null
        // check skips adding it again.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new DeviceKeyStore());
        }
    }

    private static Activity start(int mode, int finishMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class)
                .putExtra(AuthenticationActivity.MODE, mode).putExtra(AuthenticationActivity.FINISH_MODE, finishMode);
        // setup() runs create, start, resume and visible, so the activity is shown and ready for
        // clicks.
        return Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.passcode_title)).getText().toString();
    }

    @Test
    public void passcodeSetInSettingsLocksTheAppOnReturnToForeground() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment fragment = (SettingsFragment) settings.get().getSupportFragmentManager().findFragmentById(R.id.fragment_main_container);
        ((SwitchPreferenceCompat) fragment.findPreference("fingerprint_passcode")).setChecked(true);
        ShadowActivity.IntentForResult create = shadowOf(settings.get()).getNextStartedActivityForResult();
        ActivityController<AuthenticationActivity> lockSetup = Robolectric.buildActivity(AuthenticationActivity.class, create.intent).setup();
        // Eight digits are 1234 typed twice, as code and confirmation; the unlock below accepts
        // 1234.
        type(lockSetup.get(), "12341234");
        assertTrue(lockSetup.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lockSetup.get()).getResultCode());
        lockSetup.pause().stop().destroy();
        // Handing RESULT_OK back to the settings screen comes before isLocked is read as true.
        shadowOf(settings.get()).receiveResult(create.intent, Activity.RESULT_OK, null);
        AppPreferences prefs = AppPreferences.getAppPreferences(settings.get());
        assertTrue(prefs.getBoolean("isLocked", false));
        // The stored passcode must not be the plain digits.
        assertNotEquals("1234", prefs.getString("passcode", ""));

        // Stopping and starting the settings screen mimics leaving and returning to the app; the
        // start must launch AuthenticationActivity, read from the application's shadow.
        settings.pause().stop();
        settings.start();
        Intent lock = shadowOf(settings.get().getApplication()).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), lock.getComponent().getClassName());
        Activity unlock = Robolectric.buildActivity(AuthenticationActivity.class, lock).setup().get();
        // A wrong code keeps the screen open and shows the invalid-passcode text as its title; the
        // right code then finishes it.
        type(unlock, "0000");
        assertFalse(unlock.isFinishing());
        assertEquals(unlock.getString(R.string.invalid_passcode), title(unlock));
        type(unlock, "1234");
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void differentConfirmationStoresNothing() {
        // CREATE_MODE with TO_SETTING opens the setup screen directly; 1234 then 5678 is a
        // confirmation that does not match.
        Activity create = start(AuthenticationActivity.CREATE_MODE, AuthenticationActivity.TO_SETTING);
        type(create, "12345678");
        assertFalse(create.isFinishing());
        assertEquals(create.getString(R.string.invalid_passcode), title(create));
        // An empty default back means no passcode was saved.
        assertEquals("", AppPreferences.getAppPreferences(create).getString("passcode", ""));
    }

    @Test
    public void recognisedFingerprintUnlocks() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        ((ShadowKeyguardManager) Shadow.extract(ctx.getSystemService(KeyguardManager.class))).setIsKeyguardSecure(true);
        ShadowFingerprintManager sensor = Shadow.extract(ctx.getSystemService(FingerprintManager.class));
        sensor.setDefaultFingerprints(1);
        Activity lock = start(AuthenticationActivity.LOCK_MODE, AuthenticationActivity.TO_CLOSE);
        assertTrue(lock.getFragmentManager().findFragmentByTag("myFragment") instanceof FingerprintAuthenticationDialogFragment);
        // The shadow sensor reports success to the registered callback; the idle then lets the
        // posted result finish the screen.
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isFinishing());
    }

    /** The device key store the lock screen keeps its fingerprint key in (Robolectric has none). */
    public static class DeviceKeyStore extends Provider {
        /**
         * Keys by alias, shared by Generator and Store. The map is static, so keys live on across
         * tests in the same process; nothing removes them.
         */
        static final Map<String, Key> KEYS = new HashMap<>();
        /**
         * Set by the spec overload of engineInit and used by engineGenerateKey. Init with a
         * KeyGenParameterSpec must come first, or the key is filed under null.
         */
        static String alias;

        public DeviceKeyStore() {
            // The name AndroidKeyStore makes KeyStore and KeyGenerator lookups by that provider
            // name reach these classes.
            super("AndroidKeyStore", 1.0, "device key store");
            // Services are registered by class name and created by reflection, so both need a
            // public no-argument constructor.
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static class Generator extends KeyGeneratorSpi {
            protected void engineInit(SecureRandom random) { }
            /**
             * Only this overload records an alias; the cast makes any other spec type throw
             * ClassCastException.
             */
            protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) { alias = ((KeyGenParameterSpec) spec).getKeystoreAlias(); }
            protected void engineInit(int size, SecureRandom random) { }
            protected SecretKey engineGenerateKey() {
                // Each call makes a new 16-byte AES key and replaces any earlier key under the
                // same alias.
                SecretKey key = new SecretKeySpec(new byte[16], "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        public static class Store extends KeyStoreSpi {
            /**
             * The password is ignored; an unknown alias gives null.
             */
            public Key engineGetKey(String a, char[] password) { return KEYS.get(a); }
            public Certificate[] engineGetCertificateChain(String a) { return null; }
            public Certificate engineGetCertificate(String a) { return null; }
            public Date engineGetCreationDate(String a) { return null; }
            /**
             * Setting and deleting entries do nothing, so the map changes only through Generator.
             */
            public void engineSetKeyEntry(String a, Key key, char[] password, Certificate[] chain) { }
            public void engineSetKeyEntry(String a, byte[] key, Certificate[] chain) { }
            public void engineSetCertificateEntry(String a, Certificate cert) { }
            public void engineDeleteEntry(String a) { }
            /**
             * Enumerates the map's keys, so aliases are exactly those generated so far.
             */
            public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            public boolean engineContainsAlias(String a) { return KEYS.containsKey(a); }
            public int engineSize() { return KEYS.size(); }
            public boolean engineIsKeyEntry(String a) { return KEYS.containsKey(a); }
            public boolean engineIsCertificateEntry(String a) { return false; }
            public String engineGetCertificateAlias(Certificate cert) { return null; }
            public void engineStore(OutputStream stream, char[] password) { }
            /**
             * Loading does nothing, so the map keeps its keys across loads.
             */
            public void engineLoad(InputStream stream, char[] password) { }
        }
    }
}
