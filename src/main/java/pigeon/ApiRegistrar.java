package pigeon;

import java.io.Serializable;

import common.MessageCodec;

import plugin.Messenger;

import webview.InstanceManager;

/**
 * The messenger and the instances that the APIs share with the Dart side.
 */
public final class ApiRegistrar {

    public final Messenger messenger;
    public final InstanceManager instances;

    public ApiRegistrar(Messenger messenger, InstanceManager instances) {
        this.messenger = messenger;
        this.instances = instances;
    }

    public MessageCodec getCodec() {
        return new MessageCodec() {
            // An object shared with the Dart side is written as its identifier.
            @Override
            protected Object replace(Object value) {
                return value instanceof Serializable ? value : instances.getIdentifier(value);
            }
        };
    }
}
