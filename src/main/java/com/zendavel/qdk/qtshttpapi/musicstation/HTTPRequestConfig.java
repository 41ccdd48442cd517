/*
 * Defines the request URL templates for the cgi-bin and musicstation HTTP endpoints as constants,
 * together with the field names used to read each endpoint's response. Every URL template starts
 * from one of three bases holding "://%s:%d/", so formatting takes the host, then an integer port,
 * then the query placeholders from left to right, and the caller puts the scheme in front. The
 * placeholders are positional, so arguments must follow the order written in each template. All
 * fields are compile-time constants, so classes that use them copy the values in and must be
 * recompiled when a value here changes.
 */
package com.zendavel.qdk.qtshttpapi.musicstation;

/**
 * Interface fields are implicitly public, static and final, and the interface has no methods or
 * instance state. A class can implement it to use the names without qualification, or refer to
 * them as HTTPRequestConfig.NAME. Both the plain literals and the base-plus-literal concatenations
 * are constant expressions, so each name has one fixed string value.
 */
public interface HTTPRequestConfig {

	public static final String CGI_BASE                                 = "://%s:%d/cgi-bin/";
	/**
	 * Each MS_ command template built on this base takes two arguments more than its own query
	 * placeholders, because host and port come first. Example: MS_COMMAND_AUTHENTICATION_LOGOUT
	 * has one query placeholder, so it is formatted with three arguments: host, port and sid.
	 */
	public static final String MS_BASE                                  = "://%s:%d/musicstation/api/";
	/**
	 * Stops one path segment before MS_BASE, so MS_BASE2 + "api/x" produces the same text as
	 * MS_BASE + "x" once formatted.
	 */
	public static final String MS_BASE2                                 = "://%s:%d/musicstation/";

	//System
	public static final String COMMAND_QSYNCSRV_PREPARE                 = CGI_BASE + "qsync/qsyncsrvPrepare.cgi?user=%s";
	/**
	 * Has the same argument shape as the line above but a different cgi-bin path. Because both
	 * take a single %s user, swapping one for the other still formats without error, and only the
	 * path differs.
	 */
	public static final String FS_COMMAND_QSYNC_PREPARE                 = CGI_BASE + "filemanager/qsyncPrepare.cgi?user=%s";
	/**
	 * Because it uses MS_BASE2 plus "api/", the formatted path is the same as a MS_BASE-built path
	 * to mediatool_api.php. Its only query placeholder is the sid. The response is read with the
	 * GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_ names defined further down.
	 */
	public static final String COMMAND_GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS = MS_BASE2 + "api/mediatool_api.php?act=get_ip_list&sid=%s";
    /**
     * Takes host, port and sid. Fields in its response are read with the
     * COMMAND_SYSINFOREQ_RETURNKEY_ names further down.
     */
    public static final String COMMAND_SYSTEM_GET_SYSINFOREQ            = CGI_BASE + "sysinfoReq.cgi?sid=%s";
    //System Authentication
    public static final String SYSTEM_AUTHENTICATION                    = CGI_BASE + "authLogin.cgi?user=%s&pwd=%s&service=1";
    //system service
    public static final String SYSTEM_COMMAND_AUTHLOGIN               	      		= CGI_BASE + "authLogin.cgi";
    /**
     * From here to the end of this group, each value is the exact field name read from an
     * authLogin.cgi response. Their spelling and case, such as "QWebEnabled" or "webAccessPort",
     * are the strings compared against the response.
     */
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_AUTH_PASSED               = "authPassed";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_IS_ADMIN               	= "isAdmin";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_ERROR_VALUE               = "errorValue";
    /**
     * "authSid" is a different string from the "sid" in MS_AUTHENTICATION_RETURNKEY_SID, so the
     * cgi-bin login response and the musicstation login response are read under different names.
     */
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_AUTH_SID               	= "authSid";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_WEB_ENABLE               	= "QWebEnabled";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_WEB_SSL_ENABLE           	= "QWebSSLEnabled";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_WEB_SERVER_PORT        	= "QWebPort";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_WEB_SERVER_SSL_PORT		= "QWebSSLPort";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_SYSTEM_PORT				= "webAccessPort";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_MULTIMEDIA_STATION_ENABLE = "QMultimediaEnabled";
    /**
     * This has the same value as COMMAND_SYSINFOREQ_RETURNKEY_MODEL_INTERNAL_MODEL_NAME, so both
     * groups look up an identical field name.
     */
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_INTERNAL_MODEL_NAME		= "internalModelName";
    /**
     * Unlike the keys around it, this value starts with a capital letter, "DeviceModelName". A
     * lookup that matches case exactly will not match "deviceModelName".
     */
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_INTERNAL_DEVICE_MODEL_NAME= "DeviceModelName";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_INTERNAL_DISPLAY_MODEL_NAME= "displayModelName";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_SYSTEM_SSL_PORT			= "stunnelPort";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_MSV2_WEB_ENABLE			= "MSV2WebEnabled";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_MUSIC_ENABLE				= "QMusicsEnabled";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_PLATFORM					= "platform";
    /**
     * "version", "build" and "modelName" here are identical to the matching
     * COMMAND_SYSINFOREQ_RETURNKEY_ values. Changing one group does not change the other, because
     * each is its own constant.
     */
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_FIRMWARE_VERSION			= "version";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_FIRMWARE_BUILD			= "build";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_MODEL_NAME				= "modelName";
    
	//Music Station Authentication
    public static final String MS_COMMAND_AUTHENTICATION_LOGIN          = MS_BASE + "as_login_api.php?act=login&id=%s&password=%s";
    /**
     * Identical to the plain login except for the literal f_2sv=1 appended to the query. It takes
     * the same four arguments.
     */
    public static final String MS_COMMAND_AUTHENTICATION_LOGIN_SUPPORT_2STEP_VERIFY       = MS_BASE + "as_login_api.php?act=login&id=%s&password=%s&f_2sv=1";
    /**
     * Replaces the password parameter with qtoken while keeping f_2sv=1, so the fourth argument is
     * the token value. That argument needs the same URL-encoding as any other free-text value.
     */
    public static final String MS_COMMAND_AUTHENTICATION_LOGIN_WITH_QTOKEN               = MS_BASE + "as_login_api.php?act=login&id=%s&qtoken=%s&f_2sv=1";
    /**
     * The values from here to the end of this group are field names read from an as_login_api.php
     * login response.
     */
    public static final String MS_AUTHENTICATION_RETURNKEY_STATUS       = "status";
    public static final String MS_AUTHENTICATION_RETURNKEY_USRID        = "usr_id";
    public static final String MS_AUTHENTICATION_RETURNKEY_UPNP         = "upnp";
    public static final String MS_AUTHENTICATION_RETURNKEY_DLNA         = "dlna";
    public static final String MS_AUTHENTICATION_RETURNKEY_INTERNETRADIO= "internetradio";
    public static final String MS_AUTHENTICATION_RETURNKEY_SOCIALSHARING= "socialsharing";
    public static final String MS_AUTHENTICATION_RETURNKEY_LOCALPLAYBACK= "localplayback";
    public static final String MS_AUTHENTICATION_RETURNKEY_RECYCLE      = "recycle";
    public static final String MS_AUTHENTICATION_RETURNKEY_PLAYLISTMANAGER = "playlistmanager";
    public static final String MS_AUTHENTICATION_RETURNKEY_SID          = "sid";
    public static final String MS_AUTHENTICATION_RETURNKEY_AUTH         = "auth";
    public static final String MS_AUTHENTICATION_RETURNKEY_ISADMIN      = "is_admin";
    public static final String MS_AUTHENTICATION_RETURNKEY_HOMES        = "homes";
    public static final String MS_AUTHENTICATION_RETURNKEY_MEDIA_LIBRARY_ENABLE = "medialib";
    public static final String MS_AUTHENTICATION_RETURNKEY_BLUETOOTH    = "bluetooth";
    public static final String MS_AUTHENTICATION_RETURNKEY_EMAIL        = "email";
    public static final String MS_AUTHENTICATION_RETURNKEY_PERSONAL_EMAIL     = "personal_email";
    public static final String MS_AUTHENTICATION_RETURNKEY_BUILDINFIRMWAREVERSION = "builtinFirmwareVersion";
    public static final String MS_AUTHENTICATION_RETURNKEY_ACCOUNT            = "account";
    public static final String MS_AUTHENTICATION_RETURNKEY_USEDSYSTEMACCOUNT = "usedsystemaccount";
    /**
     * "need_2sv" is the response field that goes with the f_2sv=1 flag sent by the two later login
     * templates.
     */
    public static final String MS_AUTHENTICATION_RETURNKEY_NEED_2_STEP_VERIVICATION = "need_2sv";
    public static final String MS_AUTHENTICATION_RETURNKEY_DEFAULT_UPLOAD           = "defaultUpload";
    public static final String MS_AUTHENTICATION_RETURNKEY_WRITABLE                 = "writable";
    public static final String MS_AUTHENTICATION_RETURNKEY_APPVERSION               = "appVersion";
    public static final String MS_AUTHENTICATION_RETURNKEY_SCAN_MODE                = "scanMode";
    public static final String MS_AUTHENTICATION_RETURNKEY_MSVERSION                = "MSVersion";
    public static final String MS_AUTHENTICATION_RETURNKEY_LOST_PHONE               = "lost_phone";
    public static final String MS_AUTHENTICATION_RETURNKEY_QSYNC                    = "qsync";
    public static final String MS_AUTHENTICATION_RETURNKEY_ID3TAGEDITOR             = "id3tageditor";
    public static final String MS_AUTHENTICATION_RETURNKEY_QDMS_ENABLE              = "qdms_enable";

    /**
     * Takes host, port and sid.
     */
    public static final String MS_COMMAND_AUTHENTICATION_LOGOUT         = MS_BASE + "as_login_api.php?act=logout&sid=%s";
    /**
     * Carries act=login but no id or password placeholders, so it is formatted with host and port
     * only.
     */
    public static final String MS_COMMAND_AUTHENTICATION_LOGININFO      = MS_BASE + "as_login_api.php?act=login";
    //getmusikcommand
    public static final String MS_COMMAND_GET_FOLDER_LIST               = MS_BASE + "medialist_api.php?act=list&type=folder&linkid=%s&sid=%s";
    /**
     * folder=all is fixed in the template, so the only query argument is sid. Lines with
     * folder=qsync and folder=private differ only in that literal.
     */
    public static final String MS_COMMAND_GET_ROOT_FOLDER_LIST          = MS_BASE + "medialist_api.php?act=list&type=folder&sid=%s&folder=all";
    /**
     * Takes sid, currpage and pagesize. Numbers passed to %s are turned into text, so
     * String.format(MS_COMMAND_GET_USER_PLAYLIST, "host1", 8080, "S", 1, 50) gives
     * "://host1:8080/musicstation/api/medialist_api.php?act=list&type=user_playlist&sid=S&currpage=1&pagesize=50".
     */
    public static final String MS_COMMAND_GET_USER_PLAYLIST             = MS_BASE + "medialist_api.php?act=list&type=user_playlist&sid=%s&currpage=%s&pagesize=%s";
    public static final String MS_COMMAND_GET_PUBLIC_PLAYLIST             = MS_BASE + "medialist_api.php?act=list&type=public_playlist&sid=%s&currpage=%s&pagesize=%s";
    public static final String MS_COMMAND_GET_MY_FAVORITE               = MS_BASE + "medialist_api.php?act=list&type=myfavorite&sid=%s";
    public static final String MS_COMMAND_GET_SONG_LIST                 = MS_BASE + "medialist_api.php?act=list&type=songs&sid=%s";
    /**
     * linkidlist is inserted as the caller passes it. Joining several ids, and encoding any
     * separators, must happen before formatting.
     */
    public static final String MS_COMMAND_GET_SONGS_INFO                 = MS_BASE + "medialist_api.php?act=list&type=songs_info&sid=%s&linkidlist=%s";
    /**
     * The order is q, then qt, then sid. q is free search text, so spaces and '&' in it must be
     * URL-encoded first. The two search templates after the next one use the same three-argument
     * order with a different type.
     */
    public static final String MS_COMMAND_GET_SEARCH_SONG_LIST          = MS_BASE + "medialist_api.php?act=search&type=public&q=%s&qt=%s&sid=%s";
    /**
     * Has no qt placeholder, so the query arguments are only q and sid. Using the argument list
     * from the line above would move the qt value into sid.
     */
    public static final String MS_COMMAND_GET_SEARCH_TUNEIN_RADIO       = MS_BASE + "medialist_api.php?act=search&type=tunein&q=%s&sid=%s";
    public static final String MS_COMMAND_GET_SEARCH_PRIVATE_COLLECTION_SONG_LIST		= MS_BASE + "medialist_api.php?act=search&type=userhome&q=%s&qt=%s&sid=%s";
    public static final String MS_COMMAND_GET_SEARCH_QSYNC_SONG_LIST	= MS_BASE + "medialist_api.php?act=search&type=qsync&q=%s&qt=%s&sid=%s";
    
    public static final String MS_COMMAND_GET_QSYNC								= MS_BASE + "medialist_api.php?act=list&type=qsync&sid=%s";
    public static final String MS_COMMAND_GET_QSYNC_FOLDER_LIST					= MS_BASE + "medialist_api.php?act=list&type=folder&sid=%s&folder=qsync";

    /**
     * Takes sid, f and ext. It differs from MS_COMMAND_GET_FILE below only by the trailing literal
     * addcounts=1, so choosing between the two decides whether that flag is sent.
     */
    public static final String MS_COMMAND_GET_FILE_FOR_PLAY				= MS_BASE + "as_get_file_api.php?sid=%s&f=%s&ext=%s&mode=dl&addcounts=1";
    public static final String MS_COMMAND_GET_FILE               		= MS_BASE + "as_get_file_api.php?sid=%s&f=%s&ext=%s&mode=dl";
    
    public static final String MS_COMMAND_GET_GENRE_LIST                = MS_BASE + "medialist_api.php?act=list&type=genre&sid=%s";
    public static final String MS_COMMAND_GET_PRIVATE_COLLECTION        = MS_BASE + "medialist_api.php?act=list&type=personalcollection&sid=%s";
    public static final String MS_COMMAND_GET_PRIVATE_COLLECTION_FOLDER_LIST       = MS_BASE + "medialist_api.php?act=list&type=folder&sid=%s&folder=private";
    public static final String MS_COMMAND_GET_NOW_PLAYING_LIST          = MS_BASE + "medialist_api.php?act=list&type=nowplaying&sid=%s";
    /**
     * Same act and type as MS_COMMAND_GET_NOW_PLAYING_LIST, with source=usb added. The query
     * starts with "?&", and its only argument is sid.
     */
    public static final String MS_COMMAND_GET_MUSIC_REMOTE_PLAYLBACKLIST = MS_BASE + "medialist_api.php?&act=list&source=usb&type=nowplaying&sid=%s";
    public static final String MS_COMMAND_GET_ALBUM_LIST                = MS_BASE + "medialist_api.php?act=list&type=album&sid=%s";
    public static final String MS_COMMAND_GET_RECENT_NEW_LIST           = MS_BASE + "medialist_api.php?act=list&type=recent&sid=%s";
    public static final String MS_COMMAND_GET_TRASH_CAN                 = MS_BASE + "medialist_api.php?act=list&type=recycle&sid=%s";
    public static final String MS_COMMAND_GET_ARTIST_LIST               = MS_BASE + "medialist_api.php?act=list&type=artist&sid=%s";
    /**
     * The query arguments run count, currpage, pagesize, sid, with sid last, unlike most templates
     * here. linkid is sent empty and from=gphone is fixed, so there are four query arguments and
     * six in total.
     */
    public static final String MS_COMMAND_GET_PLAYLIST                  = MS_BASE + "medialist_api.php?act=list&count=%s&currpage=%s&linkid=&pagesize=%s&sid=%s&type=allplaylist&from=gphone";
    /**
     * Like the line above but with a linkid placeholder between currpage and pagesize, giving five
     * query arguments: count, currpage, linkid, pagesize, sid. type=allplaylist is kept, and
     * from=gphone is not sent.
     */
    public static final String MS_COMMAND_GET_PLAYLIST_SONGS            = MS_BASE + "medialist_api.php?act=list&count=%s&currpage=%s&linkid=%s&pagesize=%s&sid=%s&type=allplaylist";
    public static final String MS_COMMAND_GET_FREQUENTELY_PLAY          = MS_BASE + "medialist_api.php?act=list&type=get_play_ranking&sid=%s";
    public static final String MS_COMMAND_GET_SPOTLIGHT_LIST          	 = MS_BASE + "medialist_api.php?act=list&type=get_spotlight_list&sid=%s";
    /**
     * This and the next four spotlight templates differ only in a fixed linkid literal. Each takes
     * sid as its only query argument, so choosing the list means choosing the constant, not
     * passing a value.
     */
    public static final String MS_COMMAND_GET_SPOTLIGHT_LAST_IMPORT_LIST =  MS_BASE + "medialist_api.php?act=list&type=get_spotlight_list&sid=%s&linkid=Mg-3D-3D";
    public static final String MS_COMMAND_GET_SPOTLIGHT_TOP_RATING_LIST =  MS_BASE + "medialist_api.php?act=list&type=get_spotlight_list&sid=%s&linkid=NA-3D-3D";
    public static final String MS_COMMAND_GET_SPOTLIGHT_MOST_PLAYED_LIST =  MS_BASE + "medialist_api.php?act=list&type=get_spotlight_list&sid=%s&linkid=Mw-3D-3D";
    public static final String MS_COMMAND_GET_SPOTLIGHT_NEVER_PLAY_LIST =  MS_BASE + "medialist_api.php?act=list&type=get_spotlight_list&sid=%s&linkid=Ng-3D-3D";
    public static final String MS_COMMAND_GET_SPOTLIGHT_RANDOM_100_LIST =  MS_BASE + "medialist_api.php?act=list&type=get_spotlight_list&sid=%s&linkid=MQ-3D-3D";
    
    
    
    /**
     * counts uses %d, so it needs an integral value.
     * String.format(MS_COMMAND_GET_RANDOM_SONG_LIST, "host1", 8080, "S", 20) ends with
     * "sid=S&counts=20", while passing "20" as a String throws IllegalFormatConversionException.
     * The artist, genre and album templates below behave the same way.
     */
    public static final String MS_COMMAND_GET_RANDOM_SONG_LIST            = MS_BASE + "medialist_api.php?act=random&type=songs&sid=%s&counts=%d";
    /**
     * Unlike the random templates with counts, this one and the two single-artist and single-album
     * forms have only a sid placeholder.
     */
    public static final String MS_COMMAND_GET_RANDOM_PLAYLIST_SONGS      = MS_BASE + "medialist_api.php?act=random&type=playlist_songs&sid=%s";
    public static final String MS_COMMAND_GET_RANDOM_ARTISTS               = MS_BASE + "medialist_api.php?act=random&type=artist&sid=%s&counts=%d";
    public static final String MS_COMMAND_GET_RANDOM_GENRE                 = MS_BASE + "medialist_api.php?act=random&type=genre&sid=%s&counts=%d";
    public static final String MS_COMMAND_GET_RANDOM_ALBUMS                = MS_BASE + "medialist_api.php?act=random&type=album&sid=%s&counts=%d";
    public static final String MS_COMMAND_GET_RANDOM_ONE_ARTIST_SONG_LIST       = MS_BASE + "medialist_api.php?act=random&type=artist_songs&sid=%s";
    public static final String MS_COMMAND_GET_RANDOM_ONE_ALBUM_SONG_LIST       = MS_BASE + "medialist_api.php?act=random&type=album_songs&sid=%s";
    
    /**
     * Ten query placeholders in this order: sid, folder, title, artist, album, genre, rating,
     * rating_operator, year, year_operator, so twelve arguments in total. The same nine filters
     * follow in the same order in the smart playlist templates and the Smart_ response keys.
     */
    public static final String MS_COMMAND_GET_ADVANCE_SEARCH_LIST                 = MS_BASE + "medialist_api.php?act=advance_search&sid=%s&folder=%s&title=%s&artist=%s&album=%s&genre=%s&rating=%s&rating_operator=%s&year=%s&year_operator=%s";
    /**
     * This template and the next four take count, sid and linkidlist in that order. The recovery
     * form alone has no type parameter.
     */
    public static final String MS_COMMAND_MOVE_TO_PRIVATE_COLLECTION     = MS_BASE + "mediatool_api.php?act=move&type=home&count=%s&sid=%s&linkidlist=%s";
    public static final String MS_COMMAND_MOVE_TO_PUBLIC_AREA            = MS_BASE + "mediatool_api.php?act=move&type=multimedia&count=%s&sid=%s&linkidlist=%s";
    public static final String MS_COMMAND_CLEAR_TRASH_CAN               = MS_BASE + "mediatool_api.php?act=clean&type=file&count=%s&sid=%s&linkidlist=%s";
    public static final String MS_COMMAND_DELETE_FILE                   = MS_BASE + "mediatool_api.php?act=delete&type=file&count=%s&sid=%s&linkidlist=%s";
    public static final String MS_COMMAND_RECOVERY_FILE                 = MS_BASE + "mediatool_api.php?act=recovery&count=%s&sid=%s&linkidlist=%s";
    
    //Build meida library command
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_INOTIFY_MODE       = MS_BASE + "mediatool_api.php?act=build_data&option=inotify&sid=%s";
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_MANUAL_SCAN         =MS_BASE + "mediatool_api.php?act=build_data&sid=%s";
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_REBUILD_DATABASE   = MS_BASE + "mediatool_api.php?act=build_data&option=rebuild&sid=%s";
    /**
     * h=11 and m=1 are written into the template, so callers cannot set them through formatting.
     * Only sid is a placeholder.
     */
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_SCHEDULE_MODE       	= MS_BASE + "mediatool_api.php?act=build_data&option=schedule&h=11&m=1&sid=%s";
    /**
     * The eleven query placeholders follow the parameter names in alphabetical order: config,
     * count, editbyo, expire, opened, pl_id, pl_type, playlistname, qtswall, shared, sid. With
     * host and port that makes thirteen arguments. playlistname is free text and needs
     * URL-encoding first.
     */
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_SAVE_PLAYLIST       	= MS_BASE + "mediatool_api.php?act=save&config=%s&count=%s&editbyo=%s&expire=%s&opened=%s&pl_id=%s&pl_type=%s&playlistname=%s&qtswall=%s&shared=%s&sid=%s&type=playlist&from=gphone";
    /**
     * Adds the nine advanced-search filters after the fixed type, and from literals, giving twenty
     * query placeholders and twenty-two arguments. Passing too few throws
     * MissingFormatArgumentException, while extra arguments are ignored by String.format.
     */
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_SAVE_SMART_PLAYLIST  	= MS_BASE + "mediatool_api.php?act=save&config=%s&count=%s&editbyo=%s&expire=%s&opened=%s&pl_id=%s&pl_type=%s&playlistname=%s&qtswall=%s&shared=%s&sid=%s&type=playlist&from=gphone&folder=%s&title=%s&artist=%s&album=%s&genre=%s&rating=%s&rating_operator=%s&year=%s&year_operator=%s";
    /**
     * Compared with the save form, pl_id is dropped and postxml is added between playlistname and
     * qtswall, so there are still eleven placeholders in alphabetical order. postxml carries
     * markup and must be URL-encoded before formatting, because '<', '&' and spaces would
     * otherwise change the query.
     */
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_PLAYLIST              = MS_BASE + "mediatool_api.php?act=add&config=%s&count=%s&editbyo=%s&expire=%s&opened=%s&pl_type=%s&playlistname=%s&postxml=%s&qtswall=%s&shared=%s&sid=%s&type=playlist&from=gphone";
    /**
     * Twenty query placeholders: the eleven of the add form followed by the nine filters folder
     * through year_operator.
     */
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_SMART_PLAYLIST          = MS_BASE + "mediatool_api.php?act=add&config=%s&count=%s&editbyo=%s&expire=%s&opened=%s&pl_type=%s&playlistname=%s&postxml=%s&qtswall=%s&shared=%s&sid=%s&type=playlist&from=gphone&folder=%s&title=%s&artist=%s&album=%s&genre=%s&rating=%s&rating_operator=%s&year=%s&year_operator=%s";
    /**
     * Takes count, linkidlist and sid in that order, which differs from the count, sid, linkidlist
     * order of the delete-file template above.
     */
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_DELETE_PLAYLIST          = MS_BASE + "mediatool_api.php?act=delete&count=%s&linkidlist=%s&sid=%s&type=playlist&from=gphone";
    //Music Remote Command
    public static final String MS_COMMAND_LOCAL_PLAYBACK_CHECK_STATUS                     = MS_BASE + "as_localplayback.php?act=checkstatus&sid=%s";
    /**
     * p is sent empty and ss=0 is fixed. The placeholders are sid, t, v, f, usr_id and repeat, so
     * it takes eight arguments in total.
     */
    public static final String MS_COMMAND_LOCAL_PLAYBACK_PLAY_MUSIC                     = MS_BASE + "as_localplayback.php?a=play&p=&sid=%s&t=%s&v=%s&f=%s&ss=0&usr_id=%s&repeat=%s";
    public static final String MS_COMMAND_LOCAL_PLAYBACK_CHECK_PLAY_STATUS                 = MS_BASE + "as_localplayback.php?a=checkplaystatus&sid=%s";
    /**
     * Takes sid, then the v value. The repeat-mode template below has the same shape with repeat
     * in place of v.
     */
    public static final String MS_COMMAND_LOCAL_PLAYBACK_SET_VOLUME                     = MS_BASE + "as_localplayback.php?a=setvolume&sid=%s&v=%s";
    public static final String MS_COMMAND_LOCAL_PLAYBACK_SET_REPEAT_MODE                = MS_BASE + "as_localplayback.php?a=setrepeatmode&sid=%s&repeat=%s";
    public static final String MS_COMMAND_LOCAL_PLAYBACK_STOP_MUSIC                     = MS_BASE + "as_localplayback.php?a=stop&sid=%s";
    
    // DMR Command
    public static final String MS_COMMAND_DMC_GET_PLAYER_LIST                     = MS_BASE + "dmc.php?a=listPlayers&count=%s&sid=%s";
    
    /**
     * This and the next five templates share the query arguments count, sid, d and change only the
     * a action literal, so the same three values can be reused across them.
     */
    public static final String MS_COMMAND_DMC_GET_PLAYER_STATUS                     = MS_BASE + "dmc.php?a=getPlayerStatus&count=%s&sid=%s&d=%s";
    public static final String MS_COMMAND_DMC_PLAY                     = MS_BASE + "dmc.php?a=play&count=%s&sid=%s&d=%s";
    public static final String MS_COMMAND_DMC_STOP                     = MS_BASE + "dmc.php?a=stop&count=%s&sid=%s&d=%s";
    public static final String MS_COMMAND_DMC_PREVIOUS                     = MS_BASE + "dmc.php?a=prev&count=%s&sid=%s&d=%s";
    public static final String MS_COMMAND_DMC_PAUSE                     = MS_BASE + "dmc.php?a=pause&count=%s&sid=%s&d=%s";
    public static final String MS_COMMAND_DMC_NEXT                     = MS_BASE + "dmc.php?a=next&count=%s&sid=%s&d=%s";
    /**
     * Seven query placeholders in order: count, sid, d, f, r, s, v.
     */
    public static final String MS_COMMAND_DMC_PLAY_NOW_PLAYING                     = MS_BASE + "dmc.php?a=playNowplaying&count=%s&sid=%s&d=%s&f=%s&r=%s&s=%s&v=%s";
    /**
     * Takes count, sid, did and postxml. savetoserver=4 is fixed here, while the bluetooth save
     * template has savetoserver=3 and is otherwise identical, so the constant chosen decides that
     * value.
     */
    public static final String MS_COMMAND_DMC_SAVE_PLAYLIST                     = MS_BASE + "mediatool_api.php?act=save&count=%s&sid=%s&did=%s&postxml=%s&savetoserver=4&type=currplaylist";
    
    public static final String MS_COMMAND_DMC_GET_RENDER_LIST                     = MS_BASE + "dmc.php?a=listRenderers&count=%s&sid=%s";
    /**
     * After count, sid and d, this template and the four below each add one differently named
     * placeholder: s for seek, o for jump, m for play mode, r for repeat and v for volume.
     */
    public static final String MS_COMMAND_DMC_SEEK                     = MS_BASE + "dmc.php?a=seek&count=%s&sid=%s&d=%s&s=%s";
    public static final String MS_COMMAND_DMC_JUMP                     = MS_BASE + "dmc.php?a=jump&count=%s&sid=%s&d=%s&o=%s";
    public static final String MS_COMMAND_DMC_SET_PLAY_MODE                     = MS_BASE + "dmc.php?a=setPlayMode&count=%s&sid=%s&d=%s&m=%s";
    public static final String MS_COMMAND_DMC_SET_REPEAT_MODE                     = MS_BASE + "dmc.php?a=setRepeatMode&count=%s&sid=%s&d=%s&r=%s";
    public static final String MS_COMMAND_DMC_SET_VOLUME                     = MS_BASE + "dmc.php?a=setVolume&count=%s&sid=%s&d=%s&v=%s";

    /**
     * Takes count, sid, did and a source placeholder. MS_COMMAND_BLUETOOTH_GET_PLAYLIST is the
     * same request with source=bluetooth fixed.
     */
    public static final String MS_COMMAND_DMC_GET_PLAYLIST                     = MS_BASE + "medialist_api.php?act=list&count=%s&sid=%s&did=%s&source=%s&type=nowplaying";
    
    // Bluetooth Command
    public static final String MS_COMMAND_BLUETOOTH_PAIR_CONNECT  = MS_BASE + "bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=pair";
    public static final String MS_COMMAND_BLUETOOTH_CONNECT_DEVICE  = MS_BASE + "bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=conn";
    public static final String MS_COMMAND_BLUETOOTH_DISCONNECT_DEVICE  = MS_BASE + "bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=disconn";
    /**
     * The set-volume, shuffle and repeat forms each add one value after did, named v, shuffle or
     * r, before the fixed type.
     */
    public static final String MS_COMMAND_BLUETOOTH_SET_VOLUME  = MS_BASE + "bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&v=%s&type=setvolume";
    public static final String MS_COMMAND_BLUETOOTH_SET_SHUFFLE  = MS_BASE + "bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&shuffle=%s&type=setshufflemode";
    public static final String MS_COMMAND_BLUETOOTH_SET_REPEAT  = MS_BASE + "bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&r=%s&type=setrepeatmode";
    /**
     * Nine query placeholders: count, sid, aid, did, f, r, s, v, and then shuffle, which comes
     * after the fixed type=play, so it is the last argument.
     */
    public static final String MS_COMMAND_BLUETOOTH_PLAY  = MS_BASE + "bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&f=%s&r=%s&s=%s&v=%s&type=play&shuffle=%s";
    public static final String MS_COMMAND_BLUETOOTH_STOP  = MS_BASE + "bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=stop";
    public static final String MS_COMMAND_BLUETOOTH_REMOVE  = MS_BASE + "bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=remove";
    /**
     * The list templates take count and sid. get_one also takes aid and did, while history and
     * scan do not.
     */
    public static final String MS_COMMAND_BLUETOOTH_GET_DEVIC_HISTORY  = MS_BASE + "bluetooth_api.php?act=list&count=%s&sid=%s&type=history";
    public static final String MS_COMMAND_BLUETOOTH_GET_DEVICE_STATUS  = MS_BASE + "bluetooth_api.php?act=list&count=%s&sid=%s&aid=%s&did=%s&type=get_one";
    public static final String MS_COMMAND_BLUETOOTH_SCAN_DEVICE  = MS_BASE + "bluetooth_api.php?act=list&count=%s&sid=%s&type=scan";
    public static final String MS_COMMAND_BLUETOOTH_SAVE_PLAYLIST  = MS_BASE + "mediatool_api.php?act=save&count=%s&sid=%s&did=%s&postxml=%s&savetoserver=3&type=currplaylist";
    public static final String MS_COMMAND_BLUETOOTH_GET_PLAYLIST  = MS_BASE + "medialist_api.php?act=list&count=%s&sid=%s&did=%s&source=bluetooth&type=nowplaying";
    
    // QDMS Command
    public static final String MS_COMMAND_SAVE_RATING                   = MS_BASE + "mediatool_api.php?act=save&type=rating&count=%s&sid=%s&linkid=%s&rating=%s&favorite=%s&mediatype=0";
    public static final String MS_COMMAND_SAVE_ID3                      = MS_BASE + "mediatool_api.php?act=save&type=id3&count=%s&sid=%s&postxml=%s";
    /**
     * imagepath comes before sid. A path with '/', spaces or '&' must be URL-encoded before being
     * passed.
     */
    public static final String MS_COMMAND_GET_AUDIO_COVER               = MS_BASE + "mediacover_api.php?imagepath=%s&sid=%s";
    
    /**
     * Takes sid, userid, playlistname, postxml and linkid. Its METHOD2 form on the next line
     * replaces postxml and linkid with a single linkidlist, so it takes four query arguments
     * instead of five.
     */
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_PUBLIC_PLAYLIST              = MS_BASE + "mediatool_api.php?act=add&type=public_playlist&sid=%s&userid=%s&playlistname=%s&postxml=%s&linkid=%s";
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_PUBLIC_PLAYLIST_METHOD2              = MS_BASE + "mediatool_api.php?act=add&type=public_playlist&sid=%s&userid=%s&playlistname=%s&linkidlist=%s";
    /**
     * The user-playlist pair mirrors the public pair above, with type=user_playlist and the same
     * argument orders.
     */
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_USER_PLAYLIST              = MS_BASE + "mediatool_api.php?act=add&type=user_playlist&sid=%s&userid=%s&playlistname=%s&postxml=%s&linkid=%s";
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_USER_PLAYLIST_METHOD2              = MS_BASE + "mediatool_api.php?act=add&type=user_playlist&sid=%s&userid=%s&playlistname=%s&linkidlist=%s";
    /**
     * The favorite add form takes sid and postxml. METHOD2 takes sid and linkidlist instead.
     */
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_MYFAVORITE              = MS_BASE + "mediatool_api.php?act=add&type=myfavorite&sid=%s&postxml=%s";
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_MYFAVORITE_METHOD2              = MS_BASE + "mediatool_api.php?act=add&type=myfavorite&sid=%s&linkidlist=%s";
    /**
     * The two playlist removals take sid and linkid. Removing playlist songs also takes postxml,
     * and the two favorite removals take postxml or linkidlist.
     */
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_REMOVE_USER_PLAYLIST              = MS_BASE + "mediatool_api.php?act=delete&type=user_playlist&sid=%s&linkid=%s";
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_REMOVE_PUBLIC_PLAYLIST              = MS_BASE + "mediatool_api.php?act=delete&type=public_playlist&sid=%s&linkid=%s";
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_REMOVE_PLAYLIST_SONGS              = MS_BASE + "mediatool_api.php?act=delete&type=playlist_songs&sid=%s&linkid=%s&postxml=%s";
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_REMOVE_MYFAVORITE              = MS_BASE + "mediatool_api.php?act=delete&type=myfavorite&sid=%s&postxml=%s";
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_REMOVE_MYFAVORITE_METHOD2              = MS_BASE + "mediatool_api.php?act=delete&type=myfavorite&sid=%s&linkidlist=%s";
    /**
     * Takes count, pl_id, postxml and sid, with from=gphone fixed.
     */
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_TO_PLAYLIST              = MS_BASE + "mediatool_api.php?act=add&count=%s&pl_id=%s&postxml=%s&sid=%s&type=playlist_songs&from=gphone";


    
    /**
     * Same act and type as MS_COMMAND_DELETE_FILE but with no count placeholder, so it takes only
     * sid and linkidlist.
     */
    public static final String MS_COMMAND_DELETE_MUSIC_REMOTE_NOWPLAYING_LIST = MS_BASE + "mediatool_api.php?act=delete&type=file&sid=%s&linkidlist=%s";
    /**
     * Here savetoserver is a placeholder, third after sid and usr_id, whereas the DMC and
     * bluetooth save templates fix it in the string.
     */
    public static final String MS_COMMAND_SET_MUSIC_REMOTE_PLAYBACK_LIST = MS_BASE + "mediatool_api.php?act=save&type=currplaylist&sid=%s&usr_id=%s&savetoserver=%s&postxml=%s";
    
    /**
     * The values from here to the end of this group are field names read from the sysinfoReq.cgi
     * response.
     */
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_SPEC_VERSION = "specVersion";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_HOST_NAME = "hostname";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_MODEL_MODEL_NAME = "modelName";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_MODEL_CUSTOM_MODEL_NAME = "customModelName";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_MODEL_INTERNAL_MODEL_NAME = "internalModelName";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_MODEL_PLATFORM = "platform";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_MODEL_DISPLAY_MODEL_NAME = "displayModelName";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_FIRMWARE_VERSION = "version";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_FIRMWARE_BUILD_TIME = "buildTime";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_FIRMWARE_BUILD = "build";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_PROXY = "proxy";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_DEMO_SITE_SUPPORT = "DemoSiteSuppurt";
    /**
     * "service" names a response element rather than a single value, and the SERVICE_ names after
     * it share the generic field names "id", "url" and "port".
     */
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_ELEMENT = "service";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_ID = "id";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_URL = "url";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_SUPPORTED = "supported";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_ENABLED = "enabled";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_SSL_ENABLED = "sslEnable";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_INSTALLED = "installed";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_UPGRADED = "upgraded";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_REMOVED = "removed";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_ALLOWED = "allowed";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_PORT = "port";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_PORT_ENABLED = "portEnabled";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_ICON_SHOW_UP = "iconShowUp";
    public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_SSL_PORT = "sslPort";
    
    /**
     * These field names are upper case, and "LANIP" and "LANIP_LIST", like "DDNS" and "DDNS_LIST",
     * are separate fields.
     */
    public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_MYCLOUDNAS = "MyCloudNAS";
    public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_EXTERNAL_IP = "EXTIP";
    public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_EXTPORT = "EXTPORT";
    public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_EXTPORT_SSL = "EXTPORT_SSL";
    public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_INNERPORT = "INNERPORT";
    public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_INNERPORT_SSL = "INNERPORT_SSL";
    public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_LOCAL_IP = "LANIP";
    public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_LOCAL_IP_LIST = "LANIP_LIST";
    public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_DDNS = "DDNS";
    public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_DDNS_LIST = "DDNS_LIST";
    public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_STATUS = "status";
 
    
    /**
     * Field names read from as_localplayback.php responses. "status" here is the same string as
     * many other status keys in this file.
     */
    public static final String LOCAL_PLAYBACKT_RETURNKEY_STATUS = "status";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_ERROR_CODE = "errorcode";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_CHECK_SOUND_ENABLE = "checksoundenable";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_ERROR_MSG = "errormsg";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_FILE_PATH = "filepath";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_LAST_PLAYED_TIME = "lastplayedtime";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_PAUSE_TIME = "pausetime";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_TOTAL_TIME = "totaltime";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_NEXT_MUSIC = "nextmusic";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_REPEAT_MODE = "repeatmode";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_ACTION = "action";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_SOURCE_PATH = "sourcepath";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_VOLUME = "volume";
    
    /**
     * A plain name with no base and no placeholders, so it is not a URL template and is not passed
     * to String.format.
     */
    public static final String MS_GET_FILE_LIST = "GetFileList";
    
    /**
     * Field names read from medialist_api.php responses. Their mixed case, such as "Tracknumber",
     * "Formatid" and "iOrderNr", is the exact text matched.
     */
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_STATUS = "status";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_FILE_SIZE = "FileSize";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_TRACK_NUMBER = "Tracknumber";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_DISC = "Disc";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_USE_COUNT = "UseCount";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_FORMAT_ID = "Formatid";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_DATECREATED = "DateCreated";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_GENRE = "Genre";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_ALBUM = "Album";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_ALBUMARTIST = "Albumartist";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_ARTIST = "Artist";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_TITLE = "Title";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_AUDIO_PLAYTIME = "audio_playtime";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_YEAR = "Year";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_PATH = "Path";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_MEDIA_TYPE = "MediaType";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_IMAGE_PATH = "ImagePath";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_RATING = "Rating";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_FILE_NAME = "FileName";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_PUBLIC = "Public";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_FAVORITE = "favorite";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_CURRENT_PAGE = "CurrPage";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_PAGE_SIZE = "PageSize";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_TOTAL_COUNTS = "TotalCounts";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_ORDER = "Order";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_URL = "url";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_EXTENSION = "Extension";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_FILE_PATH = "FilePath";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_FILE_TYPE = "FileType";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_OWNER = "owner";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_IMAGE_PATH_ORIGINAL = "ImagePathOrg";
    /**
     * The nine Smart_ fields match the nine filter placeholders of the smart playlist and
     * advanced-search templates, in the same order from folder to year operator.
     */
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_SMART_FILTER_FOLDER = "Smart_Folder";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_SMART_FILTER_TITLE = "Smart_Title";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_SMART_FILTER_ARTIST = "Smart_Artist";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_SMART_FILTER_ALBUM = "Smart_Album";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_SMART_FILTER_GENRE = "Smart_Genre";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_SMART_FILTER_RATING = "Smart_Rating";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_SMART_FILTER_RATING_OPERATOR = "Smart_Rating_Operator";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_SMART_FILTER_YEAR = "Smart_Year";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_SMART_FILTER_YEAR_OPERATOR = "Smart_Year_Operator";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_PLTYPE = "pl_type";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_SONG_ID = "SongID";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_LINK_ID = "LinkID";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_EDITBYO = "editbyo";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_EXPIRATION = "expiration";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_REALPATH = "realpath";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_PREFIX = "prefix";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_IORDER_NR = "iOrderNr";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_ISEXPIRED    = "isExpired";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_SHARED = "shared";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_DID = "did";
    
    /**
     * Field names read from mediatool_api.php responses. "data" is shared with the bluetooth
     * element names further down.
     */
    public static final String MS_GET_MEDIA_TOOL_RETURNKEY_STATUS = "status";
    public static final String MS_GET_MEDIA_TOOL_RETURNKEY_ERRORCODE = "errorcode";
    public static final String MS_GET_MEDIA_TOOL_RETURNKEY_PLAYLISTID = "playlistid";
    public static final String MS_COMMON_RETURNKEY_DATA_ELEMENT = "data";

    
    /**
     * Field names for the dmc.php listPlayers response. "player" is the element name, and the
     * other three are fields.
     */
    public static final String MS_DMC_GET_PLAYER_LIST_RETURNKEY_STATUS = "status";
    public static final String MS_DMC_GET_PLAYER_LIST_RETURNKEY_PLAYER_COUNT = "playerCount";
    public static final String MS_DMC_GET_PLAYER_LIST_RETURNKEY_RENDER_ID = "renderID";
    public static final String MS_DMC_GET_PLAYER_LIST_RETURNKEY_DEVICE_NAME = "deviceName";
    public static final String MS_DMC_GET_PLAYER_LIST_PLAYER_ELEMENT = "player";

    /**
     * Field names for the getPlayerStatus response. "repeatmode" and "volume" are the same strings
     * used by the local playback and bluetooth groups.
     */
    public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_STATUS = "status";
    public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_PLAYLIST_TITLE = "playlistTitle";
    public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_TOTAL_TRACKS = "totalTracks";
    public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_DEVICE_NAME = "deviceName";
    public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_PLAY_MODE = "playMode";
    public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_PLAYER_STATE = "playerState";
    public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_CURRTIME = "currTime";
    public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_TOTAL_TIME = "totalTime";
    public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_CURRTRACK = "currTrack";
    public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_TRACK_CONTENT_TYPE = "trackContentType";
    public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_TRACK_CONTENT = "trackContent";
    public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_TRACK_TYPE = "trackType";
    public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_REPEAT_MODE = "repeatmode";
    public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_VOLUME = "volume";
    public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_PLAYER_TYPE = "playerType";
    public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_MSG = "msg";
    public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_APPTYPE = "appType";
    
    /**
     * Every per-command status name in this block is the same "status" string. Each is a separate
     * constant, so redefining one leaves the others unchanged.
     */
    public static final String MS_DMC_PLAY_RETURNKEY_STATUS = "status";
    public static final String MS_DMC_STOP_RETURNKEY_STATUS = "status";
    public static final String MS_DMC_PREVIOUS_RETURNKEY_STATUS = "status";
    public static final String MS_DMC_PAUSE_RETURNKEY_STATUS = "status";
    public static final String MS_DMC_NEXT_RETURNKEY_STATUS = "status";
    public static final String MS_DMC_PLAY_NOW_PLAYING_RETURNKEY_STATUS = "status";
    public static final String MS_DMC_SAVE_PLAYLIST_RETURNKEY_STATUS = "status";
    public static final String MS_DMC_SAVE_PLAYLIST_RETURNKEY_PLAYLIST_ID = "playlistid";
    
    /**
     * Field names for the listRenderers response. "device" is the element name and "deviceCount"
     * is a separate field. Names such as "api_type" and "dsd_pass" use underscores, unlike their
     * camel-case neighbours.
     */
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_STATUS = "status";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_DEVICE_COUNT = "deviceCount";
    public static final String MS_DMC_GET_RENDER_LIST_DEVICE_ELEMENT = "device";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_CURR_TIME = "currTime";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_PLAYER_STATUS = "playerStatus";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_API_TYPE = "api_type";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_DEVICE_ID = "deviceId";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_DEVICE_NAME = "deviceName";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_TRACK_CONTENT_TYPE = "trackContentType";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_TRACK_TYPE = "trackType";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_DEVICE_TYPE = "deviceType";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_LOCATION = "location";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_TYPE = "type";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_PROTOVERS = "protovers";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_MODEL = "model";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_ICON = "icon";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_ALLOW_VALUE = "allow_value";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_MAX_VOLUME = "maxVolume";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_PLAYER_STATE = "playerState";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_PLAYER_TYPE = "playerType";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_REPEATE_MODE = "repeatmode";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_MAC = "mac";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_IP = "ip";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_DSD_PASS = "dsd_pass";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_SETTING_VALUE = "setting_value";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_VOLUME = "volume";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_SAMPLE_RATE = "sample_rate";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_ACTIVE = "active";
    public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_APP_TYPE = "appType";
    
    public static final String MS_DMC_SEEK_RETURNKEY_STATUS = "status";
    public static final String MS_DMC_JUMP_RETURNKEY_STATUS = "status";
    public static final String MS_DMC_DMC_SET_PLAY_MODE_RETURNKEY_STATUS = "status";
    public static final String MS_DMC_SET_REPEAT_MODE_RETURNKEY_STATUS = "status";
    public static final String MS_DMC_SET_VOLUME_RETURNKEY_STATUS = "status";
    
    /**
     * The bluetooth field names are capitalised, such as "State", "Deviceid" and "Adapterid". They
     * differ from "status" and from the DMC "deviceId".
     */
    public static final String MS_BLUETOOTH_PAIR_CONNECT_RETURNKEY_STATUS  = "status";
    public static final String MS_BLUETOOTH_PAIR_CONNECT_RETURNKEY_STATE = "State";
    public static final String MS_BLUETOOTH_PAIR_CONNECT_RETURNKEY_DEVICE_ID = "Deviceid";
    public static final String MS_BLUETOOTH_PAIR_CONNECT_RETURNKEY_ADAPTER_ID = "Adapterid";
    public static final String MS_BLUETOOTH_PAIR_CONNECT_RETURNKEY_DEVICE_NAME = "Name";
    public static final String MS_BLUETOOTH_PAIR_CONNECT_RETURNKEY_PAIRED = "Paired";
    public static final String MS_BLUETOOTH_PAIR_CONNECT_RETURNKEY_CONNECTED = "Connected";
    public static final String MS_BLUETOOTH_PAIR_CONNECT_RETURNKEY_AUTO = "Auto";
    public static final String MS_BLUETOOTH_PAIR_CONNECT_RETURNKEY_PLAYING = "Playing";
    public static final String MS_BLUETOOTH_PAIR_CONNECT_RETURNKEY_SOURCE_PATH = "sourcepath";
    public static final String MS_BLUETOOTH_PAIR_CONNECT_RETURNKEY_VOLUME = "volume";
    public static final String MS_BLUETOOTH_PAIR_CONNECT_RETURNKEY_REPEAT_MODE = "repeatmode";
    public static final String MS_BLUETOOTH_PAIR_CONNECT_RETURNKEY_CHECK_BLUETOOTH_ENABLE = "checkbluetoothenable";
    
    public static final String MS_BLUETOOTH_CONNECT_DEVICE_RETURNKEY_STATUS  = "status";
    
    public static final String MS_BLUETOOTH_DISCONNECT_DEVICE_RETURNKEY_STATUS = "status";
    
    public static final String MS_BLUETOOTH_SET_VOLUME_RETURNKEY_STATUS = "status";
    
    public static final String MS_BLUETOOTH_SET_SHUFFLE_RETURNKEY_STATUS = "status";
    
    public static final String MS_BLUETOOTH_SET_REPEAT_RETURNKEY_STATUS = "status";
    
    public static final String MS_BLUETOOTH_PLAY_RETURNKEY_STATUS = "status";
    
    public static final String MS_BLUETOOTH_STOP_RETURNKEY_STATUS = "status";
    
    public static final String MS_BLUETOOTH_REMOVE_RETURNKEY_STATUS = "status";
    
    /**
     * "data" here has the same value as MS_COMMON_RETURNKEY_DATA_ELEMENT and
     * MS_BLUETOOTH_SCAN_DEVICE_ELEMENT.
     */
    public static final String MS_BLUETOOTH_GET_DEVIC_HISTORY_ELEMENT = "data";
    public static final String MS_BLUETOOTH_GET_DEVIC_HISTORY_RETURNKEY_STATUS  = "status";
    public static final String MS_BLUETOOTH_GET_DEVIC_HISTORY_RETURNKEY_TOTAL = "Total";
    public static final String MS_BLUETOOTH_GET_DEVIC_HISTORY_RETURNKEY_DEVICE_ID = "Deviceid";
    public static final String MS_BLUETOOTH_GET_DEVIC_HISTORY_RETURNKEY_STATE = "State";
    public static final String MS_BLUETOOTH_GET_DEVIC_HISTORY_RETURNKEY_ADAPTER_ID = "Adapterid";
    public static final String MS_BLUETOOTH_GET_DEVIC_HISTORY_RETURNKEY_DEVICE_NAME = "Name";
    public static final String MS_BLUETOOTH_GET_DEVIC_HISTORY_RETURNKEY_PAIRED = "Paired";
    public static final String MS_BLUETOOTH_GET_DEVIC_HISTORY_RETURNKEY_CONNECTED = "Connected";
    public static final String MS_BLUETOOTH_GET_DEVIC_HISTORY_RETURNKEY_AUTO = "Auto";
    public static final String MS_BLUETOOTH_GET_DEVIC_HISTORY_RETURNKEY_PLAYING = "Playing";
    public static final String MS_BLUETOOTH_GET_DEVIC_HISTORY_RETURNKEY_CHECK_BLUETOOTH_ENABLE = "checkbluetoothenable";
    
    /**
     * The get_one status names repeat the history names and add "sourcepath", "lastplayedtime",
     * "volume", "repeatmode" and "shufflemode".
     */
    public static final String MS_BLUETOOTH_GET_DEVICE_STATUS_RETURNKEY_STATUS  = "status";
    public static final String MS_BLUETOOTH_GET_DEVICE_STATUS_RETURNKEY_STATE = "State";
    public static final String MS_BLUETOOTH_GET_DEVICE_STATUS_RETURNKEY_DEVICE_ID = "Deviceid";
    public static final String MS_BLUETOOTH_GET_DEVICE_STATUS_RETURNKEY_ADAPTER_ID = "Adapterid";
    public static final String MS_BLUETOOTH_GET_DEVICE_STATUS_RETURNKEY_DEVICE_NAME = "Name";
    public static final String MS_BLUETOOTH_GET_DEVICE_STATUS_RETURNKEY_PAIRED = "Paired";
    public static final String MS_BLUETOOTH_GET_DEVICE_STATUS_RETURNKEY_CONNECTED = "Connected";
    public static final String MS_BLUETOOTH_GET_DEVICE_STATUS_RETURNKEY_AUTO = "Auto";
    public static final String MS_BLUETOOTH_GET_DEVICE_STATUS_RETURNKEY_PLAYING = "Playing";
    public static final String MS_BLUETOOTH_GET_DEVICE_STATUS_RETURNKEY_SOURCE_PATH = "sourcepath";
    public static final String MS_BLUETOOTH_GET_DEVICE_STATUS_RETURNKEY_LAST_PLAYED_TIME = "lastplayedtime";
    public static final String MS_BLUETOOTH_GET_DEVICE_STATUS_RETURNKEY_VOLUME = "volume";
    public static final String MS_BLUETOOTH_GET_DEVICE_STATUS_RETURNKEY_REPEAT_MODE = "repeatmode";
    public static final String MS_BLUETOOTH_GET_DEVICE_STATUS_RETURNKEY_SHUFFLE_MODE = "shufflemode";
    public static final String MS_BLUETOOTH_GET_DEVICE_STATUS_RETURNKEY_CHECK_BLUETOOTH_ENABLE = "checkbluetoothenable";

    /**
     * The scan result names have the same values as the history names above, so one set of lookups
     * reads either response.
     */
    public static final String MS_BLUETOOTH_SCAN_DEVICE_ELEMENT = "data";
    public static final String MS_BLUETOOTH_SCAN_DEVICE_RETURNKEY_STATUS  = "status";
    public static final String MS_BLUETOOTH_SCAN_DEVICE_RETURNKEY_TOTAL  = "Total";
    public static final String MS_BLUETOOTH_SCAN_DEVICE_RETURNKEY_STATE  = "State";
    public static final String MS_BLUETOOTH_SCAN_DEVICE_RETURNKEY_DEVICE_ID  = "Deviceid";
    public static final String MS_BLUETOOTH_SCAN_DEVICE_RETURNKEY_ADAPTER_ID  = "Adapterid";
    public static final String MS_BLUETOOTH_SCAN_DEVICE_RETURNKEY_DEVICE_NAME  = "Name";
    public static final String MS_BLUETOOTH_SCAN_DEVICE_RETURNKEY_PAIRED  = "Paired";
    public static final String MS_BLUETOOTH_SCAN_DEVICE_RETURNKEY_CONNECTED  = "Connected";
    public static final String MS_BLUETOOTH_SCAN_DEVICE_RETURNKEY_AUTO  = "Auto";
    public static final String MS_BLUETOOTH_SCAN_DEVICE_RETURNKEY_PLAYING  = "Playing";
    public static final String MS_BLUETOOTH_SCAN_DEVICE_RETURNKEY_CHECK_BLUETOOTH_ENABLE  = "checkbluetoothenable";
    
    /**
     * The last two bluetooth names are both "status", for the save-playlist and get-playlist
     * responses.
     */
    public static final String MS_BLUETOOTH_SAVE_PLAYLIST_RETURNKEY_STATUS  = "status";
    
    public static final String MS_BLUETOOTH_GET_PLAYLIST_RETURNKEY_STATUS  = "status";
    
}
