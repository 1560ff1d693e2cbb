/*
 * Runs a RemoteProxy against a RemoteStub in the same process. The proxy fills a request parcel
 * from obtainRequestParcel. It sends the parcel either with transactForReply or with
 * transactOneway. The stub passes the call to dispatchTransaction only when the proxy's descriptor
 * matches its own; otherwise the caller gets a SecurityException. CounterStub records each
 * dispatched call so the test can compare code, value and flags.
 */
package ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteProxyTest {
    private static final String DESCRIPTOR = "ipc.Counter";

    // Records each call as code:value:flags.
    static class CounterStub extends RemoteStub {
        final List<String> calls = new ArrayList<>();

        CounterStub() {
            super(DESCRIPTOR);
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            // readInt sees the value the proxy wrote, so the interface header has already been
            // read before dispatch.
            calls.add(code + ":" + data.readInt() + ":" + flags);
            // A call may arrive without a reply parcel, so the no-exception header is written only
            // when one exists.
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }
    }

    static class CounterProxy extends RemoteProxy {
        CounterProxy(IBinder remote, String descriptor) {
            super(remote, descriptor);
        }

        void add(int code, int value) throws RemoteException {
            Parcel data = obtainRequestParcel();
            data.writeInt(value);
            transactForReply(code, data);
        }

        void post(int code, int value) {
            Parcel data = obtainRequestParcel();
            data.writeInt(value);
            transactOneway(code, data);
        }
    }

    @Test
    public void callsReachTheStubWithTheirCodeAndAWrongTokenIsRefused() throws Exception {
        CounterStub stub = new CounterStub();
        CounterProxy proxy = new CounterProxy(stub, DESCRIPTOR);
        // The stub is handed to the proxy directly as its IBinder, and it returns itself for its
        // own descriptor.
        assertSame(stub, stub.queryLocalInterface(DESCRIPTOR));

        proxy.add(3, 42);
        proxy.post(5, 7);
        // Flags are 0 for the call that waits for a reply and 1 (IBinder.FLAG_ONEWAY) for the
        // one-way post.
        assertEquals(Arrays.asList("3:42:0", "5:7:1"), stub.calls);

        try {
            new CounterProxy(stub, "ipc.Other").add(3, 1);
            fail("a wrong token is refused");
        } catch (SecurityException expected) {
        }
        // Still 2 calls: the refused call never reached dispatchTransaction.
        assertEquals(2, stub.calls.size());
    }
}
