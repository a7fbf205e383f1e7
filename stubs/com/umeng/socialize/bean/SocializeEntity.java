package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's share entity (no registry serves the SDK); it carries nothing.
 */
public class SocializeEntity {
}
