/*
 * Runs PaymentManager's purchase check against a fresh LocalApiAccess server for each test, and
 * tearDown stops it and puts the earlier server back. Each check waits on a latch while
 * LocalApiAccess.await drains the main looper, so both the answer and what the manager kept can be
 * asserted right after.
 */
package com.talrizo.core.business.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talrizo.core.bean.response.ProgramPurchaseResponseBean;
import com.talrizo.core.business.LocalApiAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The program purchase check asks the server (/checkProgramPurchase) and keeps what it answers.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {

    private Context context;
    private LocalApiAccess api;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        api = new LocalApiAccess(context);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Fails the test if the callback never runs within 30 s. Otherwise it returns whatever bean
     * the callback was given, which may be null.
     */
    private ProgramPurchaseResponseBean check(int programId) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<ProgramPurchaseResponseBean> result = new AtomicReference<>();
        PaymentManager.getInstance().checkProgramPurchase(context, programId, (request, response, bean) -> {
            result.set(bean);
            done.countDown();
        });
        assertTrue("no answer", LocalApiAccess.await(done));
        return result.get();
    }

    @Test
    public void theCheckAnswersNotBoughtWhenTheServerSaysSoEvenAfterAnEarlierPurchase() throws Exception {
        // purchaseStatus 1 means bought, and the manager then reports program 7 as purchased.
        api.reply("/checkProgramPurchase", 200, "{\"status\":\"1\",\"purchaseStatus\":1}");
        assertTrue(ProgramPurchaseResponseBean.isPurchased(check(7)));
        assertTrue(PaymentManager.getInstance().isProgramPurchased(7));

        // Replacing the reply with purchaseStatus 2 shows that the later answer wins: both the
        // returned bean and the kept state turn to not bought.
        api.reply("/checkProgramPurchase", 200, "{\"status\":\"1\",\"purchaseStatus\":2}");
        ProgramPurchaseResponseBean answer = check(7);

        assertFalse(ProgramPurchaseResponseBean.isPurchased(answer));
        assertFalse(PaymentManager.getInstance().isProgramPurchased(7));
        // Index 1 is the second request. params() pads query and body with '&', so "&id=7&"
        // matches the whole parameter and not, say, id=70.
        assertTrue(api.seen("/checkProgramPurchase").get(1).params().contains("&id=7&"));
    }

    @Test
    public void aFailedCheckGrantsNothing() throws Exception {
        // An HTTP 500 with a non-JSON body must leave program 8 not purchased.
        api.reply("/checkProgramPurchase", 500, "down");

        assertFalse(ProgramPurchaseResponseBean.isPurchased(check(8)));
        assertFalse(PaymentManager.getInstance().isProgramPurchased(8));
    }
}
