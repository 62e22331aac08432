/*
 * Binder for in-process clients: sendCommand aims the given intent, or a new one, at
 * AssistantService, sets the action when one is given, and calls onStartCommand directly on the
 * caller's thread with zero flags and a zero start id.
 */
package com.ixvozo.wifiassist;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;

public class ServiceBinder extends Binder {
    final AssistantService service;

    public ServiceBinder(AssistantService service) {
        this.service = service;
    }

    public void sendCommand( Context context, String action, Intent intent ) {
        if ( intent == null ) {
            intent = new Intent(context, AssistantService.class);
        } else{
            intent.setClass(context,AssistantService.class);
        }
        if ( action != null ) {
            intent.setAction(action);
        }
        service.onStartCommand(intent,0,0);
    }
}
