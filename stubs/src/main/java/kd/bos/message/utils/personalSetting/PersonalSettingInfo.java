package kd.bos.message.utils.personalSetting;

/** Stand-in for one entry of a user's message personal settings; the parts only hand it on. */
public class PersonalSettingInfo {
}
