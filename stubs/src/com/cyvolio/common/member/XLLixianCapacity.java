/* Stand-in for the sign-in SDK's XLLixianCapacity (the SDK is not served): only its type is used, as a callback parameter. */
package com.cyvolio.common.member;

public class XLLixianCapacity {
}
