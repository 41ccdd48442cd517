/*
 * Declares the NAS calls a login needs, implemented by each app and driven by QBW_NASLoginHandler.
 * Every method except updateQDKServerInfo takes a QBW_CommandResultController. Through it an
 * implementation reports error codes and reads inputs such as a security code or answer. Each
 * method returns a session, a flag or a status number.
 */
package com.lanmetro.base.wrapper.loginmanager;

import android.os.Handler;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SecurityLoginInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

/** How an app logs in to its NAS; the login handler drives it. */
public interface QBW_AuthenticationAPI {

    void updateQDKServerInfo(QCL_Session session);

    /**
     * The handler treats a returned session with a non-empty sid as success. Otherwise it reads
     * the controller's error code. It calls this off the main thread.
     */
    QCL_Session login(QBW_AuthInfo authInfo, QBW_CommandResultController controller);

    int getStationInstallStatus(QBW_CommandResultController controller);

    boolean verify(QCL_Session session, QBW_CommandResultController controller);

    boolean validateStationStatus(QCL_Session session, QBW_CommandResultController controller, String privilege);

    boolean isInstallStationVolumeSelectable(QBW_CommandResultController controller);

    /**
     * The handler calls this with a null site, an empty target volume and its main-looper handler.
     * On a false return, the controller's error code goes through the handler's usual error
     * handling.
     */
    boolean installStation(Object site, String targetVolume, QBW_CommandResultController controller, Handler handler);

    /**
     * Called by the handler like installStation, without a volume.
     */
    boolean enableStation(Object site, QBW_CommandResultController controller, Handler handler);

    boolean enableWebServer(Object site, QBW_CommandResultController controller);

    /** twoStepVerifyTypeID: 0 security answer, 1 security code, 2 normal login. */
    QCL_Session loginTwoStepVerification(QBW_AuthInfo authInfo, QBW_CommandResultController controller, int twoStepVerifyTypeID);

    /**
     * The handler shows one message for 1, another for -1 and a third for any other value, then
     * opens the code prompt again.
     */
    int sendSecurityCodeByMail(QCL_Server server, QBW_CommandResultController controller);

    /**
     * The returned text becomes the message of the answer prompt.
     */
    String getSecurityQuestion(QCL_Server server, QBW_CommandResultController controller);

    boolean logout(QCL_Session session, QBW_CommandResultController controller);

    boolean qsyncLogout(QCL_Session session, QBW_CommandResultController controller);

    QCL_Session loginWithSystemSession(QCL_Session session, QBW_CommandResultController controller);

    int getQsyncSid(QCL_Session session, QBW_CommandResultController controller);

    QBW_SecurityLoginInfo startSecurityLogin(int projectId, QCL_Server server, QBW_CommandResultController controller);

    QBW_SecurityLoginInfo cancelSecurityLogin(int projectId, String transactionId, QCL_Server server, QBW_CommandResultController controller);

    QCL_Session loginWithSecurityLogin(QBW_AuthInfo authInfo, QBW_SecurityLoginInfo securityLoginInfo, QBW_CommandResultController controller);
}
