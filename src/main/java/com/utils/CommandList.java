/*
 * Holds the string names of commands, grouped under comment headings into chat, push, channel,
 * sms, pay, feedback, track and other sections, with no logic of its own. Within each section the
 * fields prefixed cmd2Sys come before those prefixed cmd. Every field is public, static and not
 * final, so any class can reassign a name at run time. None of them is a compile-time constant, so
 * they cannot be switch case labels, and matching on them needs an equals-style comparison.
 */
package com.utils;

/**
 * Nothing here needs an instance, since every member is static and is read as CommandList.name.
 * Most values begin with the same lowercase word that CommandType uses for the section, such as
 * chat, push or channel.
 */
public class CommandList {
    //Chat
    public static String cmd2SysChatLogin = "chatLogin";

    public static String cmd2SysChatLogout = "chatLogout";

    public static String cmd2SysChatSendTextMsg = "chatSendTextMsg";

    public static String cmd2SysChatStartRecord = "chatStartRecord";

    public static String cmd2SysChatCancelRecord = "chatCancelRecord";

    public static String cmd2SysChatStopRecord = "chatStopRecord";

    public static String cmd2SysChatSendCmdMsg = "chatSendCmdMsg";

    public static String cmd2SysChatJoinChatRoom = "chatJoinChatRoom";

    public static String cmd2SysChatLeaveChatRoom = "chatLeaveChatRoom";

    public static String cmd2SysChatGetMessageLogs = "chatGetMessageLogs";

    public static String cmd2SysChatClearMessages = "chatClearMessages";

    /**
     * Holds the same string as cmdChatGetUnreadMsgCount below, so a comparison on the string alone
     * treats the two fields as one command.
     */
    public static String cmd2SysChatGetUnreadMsgCount = "chatGetUnreadMsgCount";

    public static String cmd2SysChatMarkAllMessagesAsRead = "chatMarkAllMessagesAsRead";

    public static String cmd2SysChatPlayVoiceMsg = "chatPlayVoiceMsg";

    public static String cmd2SysChatStopPlayVoiceMsg = "chatStopPlayVoiceMsg";

    public static String cmdChatLoginSuccess = "chatLoginSuccess";

    public static String cmdChatLogoutSuccess = "chatLogoutSuccess";

    public static String cmdChatReceiveTextMsg = "chatReceiveTextMsg";

    public static String cmdChatReceiveVoiceMsg = "chatReceiveVoiceMsg";

    /**
     * Equal in value to cmd2SysChatGetUnreadMsgCount, so the string cannot tell this name from
     * that one.
     */
    public static String cmdChatGetUnreadMsgCount = "chatGetUnreadMsgCount";

    public static String cmdChatClearMessageSuccess = "chatClearMessageSuccess";

    public static String cmdChatJoinChatRoomSuccess = "chatJoinChatRoomSuccess";

    public static String cmdChatLeaveChatRoomSuccess = "chatLeaveChatRoomSuccess";

    public static String cmdChatMarkAllMessagesAsReadSuccess = "chatMarkAllMessagesAsReadSuccess";

    public static String cmdChatPlayVoiceMsgFinish = "chatPlayVoiceMsgFinish";

    public static String cmdChatRequestToken = "chatRequestToken";


    //Push
    public static String cmd2SysPushInit = "pushInit";

    public static String cmd2SysPushStopService = "pushStopService";

    public static String cmd2SysPushSetTags = "pushSetTags";

    public static String cmd2SysPushSendFeedbackMsg = "pushSendFeedbackMsg";

    public static String cmd2SysPushGetClientId = "pushGetClientId";

    public static String cmd2SysPushGetUserNotificationState = "pushGetUserNotificationState";
    /**
     * The cmd-prefixed push names start here with no blank line before them. The two values ending
     * in Ret are the pushGetClientId and pushGetUserNotificationState request strings with that
     * suffix added.
     */
    public static String cmdPushInitSuccessful = "pushInitSuccessful";

    public static String cmdPushReceiveMessageData = "pushReceiveMessageData";

    public static String cmdPushGetClientIdRet = "pushGetClientIdRet";

    public static String cmdPushGetUserNotificationStateRet = "pushGetUserNotificationStateRet";


    //Channel
    public static String cmd2SysChannelLogin = "channelLogin";

    public static String cmd2SysChannelLogout = "channelLogout";

    public static String cmd2SysChannelPay = "channelPay";

    public static String cmd2SysChannelEnterGame = "channelEnterGame";

    /**
     * The value ends in ScreenShot, so it differs from the field name, and a literal written from
     * the name would not match it.
     */
    public static String cmd2SysChannelShare = "channelShareScreenShot";

    //用户中心配置
    public static String cmd2SysChannelSetUserConfig = "channelSetUserConfig";

    //角色选择
    public static String cmd2SysChannelCharacterSelectStatistics = "channelCharacterSelectStatistics";

    //用户升级
    public static String cmd2SysChannelLevelUpStatistics = "channelLevelUpStatistics";

    //VIP变更统计
    public static String cmd2SysChannelVipLevelUpStatistics = "channelVipLevelUpStatistics";

    //访问商城统计
    public static String cmd2SysChannelVisitShopStatistics = "channelVisitShopStatistics";

    //补单和缓单
    public static String cmd2SysChannelPayCheckResult = "channelPayCheckResult";

    //google查询商品
    public static String cmd2SysChannelQueryGoods = "channelQueryGoods";
    //退出游戏
    public static String cmd2SysChannelQuitGame = "channelQuitGame";
    //创角
    public static String cmd2SysChannelCreateRole = "channelCreateRole";

    /**
     * From here to the end of the channel section every name has the cmd prefix.
     */
    public static String cmdChannelLoginSuccessful = "channelLoginSuccessful";

    public static String cmdChannelLogoutSuccessful = "channelLogoutSuccessful";

    /**
     * The value ends in Fail, not Failed, unlike the field name and unlike channelPayFailed below.
     */
    public static String cmdChannelLoginFailed = "channelLoginFail";

    public static String cmdChannelPaySuccessful = "channelPaySuccessful";

    public static String cmdChannelPayFailed = "channelPayFailed";

    public static String cmdChannelSetFbSelfInfo = "channelSetFbSelfInfo";

    public static String cmdChannelSetFbFriendInGame = "channelSetFbFriendInGame";

    //返回补单 & 缓单信息
    public static String cmdChannelPayCheckInfo = "channelPayCheckInfo";


    //Sms
    public static String cmd2SysSmsShowRegisterPage = "smsShowRegisterPage";
    public static String cmdSmsVerifySuccessful = "smsVerifySuccessful";


    //Pay
    public static String cmd2SysPayByAlipay = "payByAlipay";
    public static String cmd2SysPayByWechat = "payByWechat";
    /**
     * This is a different string from channelPaySuccessful, so the pay and channel sections never
     * share a result value.
     */
    public static String cmdPaySuccessful = "paySuccessful";
    public static String cmdPayFailed = "payFailed";

    //Feedback
    public static String cmd2SysFeedbackInit = "feedbackInit";
    public static String cmd2SysFeedbackOpen = "feedbackOpen";

    //Track
    public static String cmd2SysTrackRegister = "trackRegister";
    public static String cmd2SysTrackLogin = "trackLogin";
    public static String cmd2SysTrackPayStart = "trackPayStart";
    public static String cmd2SysTrackPayFinish = "trackPayFinish";

    //Other
    public static String cmd2SysOtherRequestCameraPermission = "otherRequestCameraPermission";
    public static String cmd2SysOtherRequestUUID = "otherRequestUUID";
    public static String cmd2SysOtherSendScreenShotFilePath = "otherSendScreenShotFilePath";
    /**
     * The value starts with cmd rather than other, unlike the rest of this section, so a test for
     * the other prefix would miss it. cmdOtherOnVideoPlayFinished below has the same form.
     */
    public static String cmd2SysOtherPlayVideo = "cmdOtherPlayVideo";
    /**
     * Its value, otherDefaultPlayVideo, keeps the other prefix, unlike cmd2SysOtherPlayVideo
     * above.
     */
    public static String cmd2SysDefaultOtherPlayVideo = "otherDefaultPlayVideo";
    public static String cmd2SysCopyContent = "otherCopyContent";
    public static String cmd2SysShare = "otherShare";
    /**
     * No result string below is specific to either of these two upload names. The only avatar
     * results are the single SelectCustomAvatar success and failure pair.
     */
    public static String cmd2SysUploadCustomAvatarByPhoto = "otherUploadCustomAvatarByPhoto";
    public static String cmd2SysUploadCustomAvatarByPic = "otherUploadCustomAvatarByPic";
    /**
     * The field name has no Other, but the value does. cmdOtherRequestSystemInfoRet is this value
     * with Ret appended.
     */
    public static String cmd2SysRequestSystemInfo = "otherRequestSystemInfo";
    public static String cmd2SysOtherRequestHardwareInfo = "otherRequestHardwareInfo";

    /**
     * Result names for the other section follow, and the two ending in Ret repeat a request value
     * before that suffix.
     */
    public static String cmdOtherReturnCameraPermission = "otherReturnCameraPermission";
    public static String cmdOtherReturnUUID = "otherReturnUUID";
    public static String cmdOtherOnVideoPlayFinished = "cmdOtherOnVideoPlayFinished";
    public static String cmdOtherDefaultPlayFinished = "otherDefaultPlayFinished";
    public static String cmdOtherCopyContentSuccessful = "otherCopyContentSuccessful";
    public static String cmdOtherSelectCustomAvatarSuccessful = "otherSelectCustomAvatarSuccessful";
    public static String cmdOtherSelectCustomAvatarFailed = "otherSelectCustomAvatarFailed";
    public static String cmdOtherRequestSystemInfoRet = "otherRequestSystemInfoRet";//请求系统信息结果
    public static String cmdOtherRequestHardwareInfoRet = "otherRequestHardwareInfoRet";//硬件信息
}
