package ma.iam.xpi.wallet.ui.menu.qrcode;

import android.arch.lifecycle.z;

import d.e.b.i;

import kotlinx.coroutines.G;
import kotlinx.coroutines.S;
import kotlinx.coroutines.W;
import kotlinx.coroutines.t;
import kotlinx.coroutines.u;

public final class QRCodeManager extends z {

    /**
     * ioScope is built from this first job, so a job installed later through setJobJson is not the
     * parent of ioScope.
     */
    private S jobJson = W.a(null, 1, null);
    private final t ioScope = u.a(G.b().plus(jobJson));

    public final t getIoScope() {
        return this.ioScope;
    }

    public final S getJobJson() {
        return this.jobJson;
    }

    public final void setJobJson(S jobJson) {
        i.b(jobJson, "<set-?>");
        this.jobJson = jobJson;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels whichever job is current at clearing time.
        jobJson.cancel();
    }
}
