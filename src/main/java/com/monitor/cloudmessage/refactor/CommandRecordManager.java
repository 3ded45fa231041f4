/*
 * Keeps CommandRecords in a private SharedPreferences file, one entry per command, with the
 * command id as key and the record's JSON as value. A single shared instance is reached through
 * getInstance, and init must run before any other method, because the preferences field stays null
 * until then. A command counts as active exactly while its entry exists.
 */
package com.monitor.cloudmessage.refactor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.apm.ApmContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommandRecordManager {

  private final static String KEY_SP_NAME = "cloud_commands";
  /**
   * Volatile so that a value assigned by init on one thread is seen by other threads.
   */
  private volatile SharedPreferences sharedPreferences;

  public static CommandRecordManager getInstance() {
    return CommandRecordManager.InnerHolder.instance;
  }

  public void init() {
    sharedPreferences = ApmContext.getContext().getSharedPreferences(KEY_SP_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Overwrites any record with the same command id; commit writes to storage before returning.
   */
  public synchronized void save(CommandRecord commandRecord) {
    String commandId = commandRecord.getCloudMessage().getCommandId();
    sharedPreferences.edit().putString(commandId, commandRecord.toJsonString()).commit();
  }

  public synchronized void deleteRecordById(String commandId) {
    sharedPreferences.edit().remove(commandId).commit();
  }

  /**
   * Returns null when no entry exists or the stored text fails to parse.
   */
  public synchronized CommandRecord getRecordById(String commandId) {
    String result = sharedPreferences.getString(commandId, "");
    if (!TextUtils.isEmpty(result)) {
      return CommandRecord.fromString(result);
    }
    return null;
  }

  public boolean hasActiveCommand() {
    return sharedPreferences.getAll().size() > 0;
  }

  /**
   * @return true if a record for the command is stored
   */
  public boolean isCommandActive(String commandId) {
    return sharedPreferences.contains(commandId);
  }

  /**
   * Returns a new list holding every stored key, so changing it does not touch storage.
   */
  public List<String> getActiveCommandList() {
    List<String> commands = new ArrayList<>();
    Map<String, ?> all = sharedPreferences.getAll();
    for (String key : all.keySet()) {
      commands.add(key);
    }
    return commands;
  }

  /**
   * The instance is built on the first getInstance call, and JVM class initialization makes that
   * creation thread-safe.
   */
  private static class InnerHolder {

    private static final CommandRecordManager instance = new CommandRecordManager();
  }
}
