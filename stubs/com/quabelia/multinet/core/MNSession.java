/* Stand-in for the MultiNet SDK: a session with the service. */
package com.quabelia.multinet.core;

public class MNSession {
}
