// Stand-in of the cloud-command SDK's command message: the command as JSON text, with its "command_id".
package com.monitor.cloudmessage.entity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudMessage {
    private final String messageString;
    private final String commandId;

    private CloudMessage(String messageString, String commandId) {
        this.messageString = messageString;
        this.commandId = commandId;
    }

    /** Null when the text is not a command. */
    public static CloudMessage fromString(String message) {
        try {
            JSONObject json = new JSONObject(message);
            return new CloudMessage(message, json.getString("command_id"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public String getMessageString() {
        return messageString;
    }

    public String getCommandId() {
        return commandId;
    }
}
