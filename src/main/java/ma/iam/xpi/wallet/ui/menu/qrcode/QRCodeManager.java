/*
 * Holds an IO coroutine scope for the QR code screen and cancels its job when the ViewModel is
 * cleared.
 */
package ma.iam.xpi.wallet.ui.menu.qrcode;

import android.arch.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class QRCodeManager extends ViewModel {

    private Job jobJson = JobKt.Job(null);
    /**
     * ioScope is built from the job present at construction; setJobJson later replaces only the
     * job onCleared cancels, not the one inside ioScope.
     */
    private final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(jobJson));

    public final CoroutineScope getIoScope() {
        return this.ioScope;
    }

    public final Job getJobJson() {
        return this.jobJson;
    }

    public final void setJobJson(Job jobJson) {
        Intrinsics.checkParameterIsNotNull(jobJson, "<set-?>");
        this.jobJson = jobJson;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        jobJson.cancel(null);
    }
}
