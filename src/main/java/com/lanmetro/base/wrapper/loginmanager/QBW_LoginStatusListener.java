/*
 * Callbacks a login sends back to the screen that started it. In QBW_NASLoginHandler,
 * notifyOnNasLoginStart comes before the attempt and notifyOnNasLoginEnd comes just before
 * loginFinished, both only when an address item exists.
 */
package com.lanmetro.base.wrapper.loginmanager;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

/** What a login tells the screen that started it. */
public interface QBW_LoginStatusListener {

    /**
     * The controller may hold a different code than result: for example, 3 when result is 54.
     */
    void loginFinished(int result, QCL_Session session, QBW_CommandResultController commandResultController);

    /**
     * true when the code prompt opens, false when a code is sent or 2-step is cancelled.
     */
    void notifyTwoStepVerification(boolean show);

    void sendInformation(String currentConnectionType);

    void updateServerAsForceSSL(QCL_Server trustedServer);

    void notifyBatteryInfo(String batteryLevel, String batteryStatus);

    void notifyConnectionTypeChange(String connectionType);

    void notifyOnNasLoginStart(QCL_Server originalServer, QCL_IPInfoItem selectedIPItem);

    void notifyOnNasLoginEnd(QCL_Server originalServer, QCL_IPInfoItem selectedIPItem);
}
