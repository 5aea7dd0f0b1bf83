// Stand-in for the ironSource SDK's ad placement, handed to the rewarded video callbacks.
package com.ironsource.mediationsdk.model;

public class Placement
{
}
