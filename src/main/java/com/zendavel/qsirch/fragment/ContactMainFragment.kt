/*
 * Shows the support screen and opens a customer portal when one of its two entries is tapped. The
 * layout is inflated in onCreateView and kept in mView; onViewCreated then looks up the feedback
 * and support views and registers the fragment as their click listener. A click maps to portal
 * type 1 or 2. If any logged-in server session exists, details from the first one are attached
 * before the portal starts from the hosting activity.
 */
package com.zendavel.qsirch.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.zendavel.login.common.CommonResource
import com.zendavel.qsirch.R
import com.lanmetro.customerportallibrary.support.QCP_CustomerPortal

class ContactMainFragment : Fragment() , View.OnClickListener  {

    var mView: View?= null
    var tvFeedback: TextView? = null
    var tvSupport: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.activity_support, container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    private fun initUI() {
        // mView was assigned in onCreateView, which runs before onViewCreated, so the !! holds
        // when initUI is reached this way.
        tvFeedback = mView!!.findViewById(R.id.feedback)
        tvSupport = mView!!.findViewById(R.id.support)
        tvFeedback!!.setOnClickListener(this)
        tvSupport!!.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.getId()) {
            R.id.feedback ->{
                // 1: feedback page
                openFeedbackPage(1)
            }
            R.id.support ->{
                // 2: support page
                openFeedbackPage(2)
            }
        }

    }

    private fun openFeedbackPage(portalType: Int) {
        val feedbackPortal = QCP_CustomerPortal(portalType)
        // With no logged-in session the portal opens with no device details. With several
        // sessions, only the first is used.
        if (CommonResource.LOGGEDIN_QCL_SERVERS.size > 0) {
            val session = CommonResource.LOGGEDIN_QCL_SERVERS[0]
            feedbackPortal.setFirmware(session.firmwareVersion)
            feedbackPortal.setNasModel(session.server.modelName)
            feedbackPortal.setNasDisplay(session.server.displayModelName)
            feedbackPortal.setStationName("Qsirch")
            feedbackPortal.setStationVersion(session.qsirchVer)
        }
        feedbackPortal.start(activity)
    }
}
