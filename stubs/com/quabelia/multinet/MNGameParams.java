/* Stand-in for the MultiNet SDK: the parameters of a game started from the dashboard. */
package com.quabelia.multinet;

public class MNGameParams {
}
