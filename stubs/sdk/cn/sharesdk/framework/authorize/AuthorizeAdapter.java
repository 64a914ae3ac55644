// Stand-in for the ShareSDK sharing service: customises the authorisation page (defaults only).
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {
}
