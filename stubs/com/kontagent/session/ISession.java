// Stand-in for a Kontagent analytics session.
package com.kontagent.session;

import java.util.Map;

public interface ISession {
    void start();

    void stop();

    void sendDeviceInformation(Map<String, String> vars);

    void customEvent(String name, Map<String, String> vars);

    String getSenderId();
}
