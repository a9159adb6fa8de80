package com.cyrero.movebond.data.model;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyrero.movebond.data.entity.tmp.DeviceType;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.Vcs;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.cloud.CloudServer;

/**
 * The cloud stand-in for the data-layer tests (a rule): a fresh server per test with the app pointed at it,
 * the codes it mails read from its output, and the model calls awaited as the UI receives them.
 */
public class Cloud extends ExternalResource {
    public static final String PASSWORD = "secret01";
    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private static PrintStream stdout;

    @Override
    protected void before() throws IOException {
        String url = CloudServer.start(0);
        System.setProperty("movebond.cloud.url", url);
        System.setProperty("movebond.delete.url", url);
        ApiConnection.setApiBaseUrl("");
        synchronized (output) {
            output.reset();
        }
        stdout = System.out;
        final PrintStream console = stdout;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (output) {
                    output.write(b);
                }
                console.write(b);
            }
        }, true));
    }

    @Override
    protected void after() {
        CloudServer.stop();
        System.clearProperty("stubs.cloud.delete.seconds");
        System.setOut(stdout);
        System.clearProperty("movebond.cloud.url");
        System.clearProperty("movebond.delete.url");
        // the models outlive the test: leave them logged out
        ApiConnection.setAccessToken("");
        AccountModel.getInstance().setIsLoginCloud(false);
    }

    /** The last code the server mailed to the address. */
    public static String mailedCode(String to) {
        String text;
        synchronized (output) {
            text = output.toString();
        }
        Matcher m = Pattern.compile("verification code for " + Pattern.quote(to) + ": (\\d+)").matcher(text);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        assertTrue("no code mailed to " + to, code != null);
        return code;
    }

    /** Signs up with the code mailed to the address, as the sign-up screen does; the account is then logged in. */
    public static Account signUp(String email) {
        Vcs vcs = new Vcs();
        vcs.setTo(email);
        Answer<Vcs> sent = new Answer<>();
        VcsModel.getInstance().sendVcode(vcs, sent);
        Account account = new Account();
        account.setEmail(email);
        account.setUsername(email);
        account.setPassword(PASSWORD);
        account.setSid(sent.get().getSid());
        account.setVcode(mailedCode(email));
        Answer<Account> registered = new Answer<>();
        AccountModel.getInstance().register(account, registered);
        return registered.get();
    }

    public static Account login(String email, String password) {
        Account account = new Account();
        account.setUsername(email);
        account.setPassword(password);
        Answer<Account> answer = new Answer<>();
        AccountModel.getInstance().login(account, answer);
        return answer.get();
    }

    /** Makes the band the current device, as pairing does. */
    static void selectBand(String id) {
        AccountModel.getInstance().setCurrentDeviceType(DeviceType.MOVEBOND2);
        Device band = new Device();
        band.setDevice_id(id);
        DeviceModel.getInstance().setCurrDevice(band);
    }

    /** Runs the main looper until done holds (at most 10 s). */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /** A subscriber as the UI gives one, keeping the single answer of the call. */
    static class Answer<T> extends DefaultSubscriber<T> {
        volatile T value;
        volatile Throwable error;

        @Override
        public void onNext(T t) {
            super.onNext(t);
            value = t;
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            error = e;
        }

        Answer<T> await() {
            Cloud.await(() -> value != null || error != null);
            return this;
        }

        /** The value; fails on an error. */
        T get() {
            await();
            if (error != null) {
                throw new AssertionError(error);
            }
            return value;
        }
    }
}
