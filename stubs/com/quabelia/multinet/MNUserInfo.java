/* Stand-in for the MultiNet SDK: a user of the service. */
package com.quabelia.multinet;

public class MNUserInfo {
	public String userName;
}
