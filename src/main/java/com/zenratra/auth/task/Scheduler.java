/*
 * Holds the ads service a ReloadTask reloads; the field is read when the task runs.
 */
package com.zenratra.auth.task;

public class Scheduler {
    public AdsService service;
}
