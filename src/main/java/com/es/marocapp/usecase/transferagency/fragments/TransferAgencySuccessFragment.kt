/*
 * Supplies the success screen's layout and, during setup, fetches a ViewModel shared through the
 * hosting activity.
 */
package com.es.marocapp.usecase.transferagency.fragments

import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import com.es.marocapp.usecase.airtime.AirTimeActivity

import g2.b_2
import j3.c_2
import ma.iam.mtcash.R
import z1.m4_2

class TransferAgencySuccessFragment : b_2<m4_2>() {

    override fun N0() = R.layout.fragment_transfer_agency_success

    override fun M0(savedInstanceState: Bundle?) {
        // The cast throws ClassCastException unless the host is AirTimeActivity.
        val viewModel = ViewModelProvider(activity as AirTimeActivity)[c_2::class.java]
    }

}
