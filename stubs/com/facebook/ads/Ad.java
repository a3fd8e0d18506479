// Stand-in for the Facebook Audience Network ad type (ad services are not rebuilt); a parameter type only.
package com.facebook.ads;

public interface Ad {
}
