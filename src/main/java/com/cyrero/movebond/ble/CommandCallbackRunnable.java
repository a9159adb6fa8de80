/*
 * Carries one matched band command from BleCommand.dispatchBleCommandCallback onto the cached
 * thread pool, so the handler runs off the thread that received the packet, and because
 * runCommandCallback catches and logs any exception, a failing handler is logged rather than
 * thrown out of run().
 */
package com.cyrero.movebond.ble;

/**
 * Runnable that keeps four values fixed at construction and, when run, passes them unchanged to
 * BleCommand.runCommandCallback.
 */
public final class CommandCallbackRunnable implements Runnable {
    public final CommandKeyEnum commandKeyEnum;
    public final BleCommand.BleCommandCallback bleCommandCallback;
    public final long longValue;
    public final byte[] bytes;

    public CommandCallbackRunnable(CommandKeyEnum commandKeyEnum, BleCommand.BleCommandCallback bleCommandCallback, long longValue, byte[] bytes) {
        this.commandKeyEnum = commandKeyEnum;
        this.bleCommandCallback = bleCommandCallback;
        this.longValue = longValue;
        this.bytes = bytes;
    }

    @Override
    public final void run() {
        BleCommand.runCommandCallback(this.commandKeyEnum, this.bleCommandCallback, this.longValue, this.bytes);
    }
}
