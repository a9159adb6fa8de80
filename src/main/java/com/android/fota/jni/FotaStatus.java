/*
 * Defines integer codes for connection states, operations, general results and file-system errors,
 * along with a table of English messages and a lookup that turns a code into its message.
 * otu_get_status_msg switches on the code and returns the _msg entry at a hard-coded index.
 * Anything it does not list gets the array's last entry. The array order does not follow the
 * numeric order of the codes, so the switch is the only link between a code and its text. Any
 * change to one must be matched in the other.
 */
package com.android.fota.jni;

/**
 * Every member is static, so callers use the constants and the lookup method directly on the
 * class.
 */
public class FotaStatus {
	/**
	 * eOS_OK_NewLib and eOS_Request_Timeout reuse the values 0 and 1 of eOS_Unknown and
	 * eOS_Initialized. Passing either to otu_get_status_msg therefore yields "Unknown" or
	 * "Initialized!".
	 */
	public static final int eOS_OK_NewLib 	= 0;
	public static final int eOS_Request_Timeout 	= 1;
	//=========================
    //OHA status 
    //=========================
    public static final int  eOS_Unknown  		    = 0;   
    public static final int  eOS_Initialized  		= 1   ;
    /**
     * The state codes rise in steps of 5 or 10, and each _Auth variant sits 5 above its plain
     * state (10→15, 20→25, 30→35, 40→45, 50→55). The state codes end at 99 with eOS_Authorized.
     */
    public static final int  eOS_Starting     		= 10  ;
    public static final int  eOS_Starting_Auth      = 15  ;
    public static final int  eOS_Connecting    		= 20  ;
    public static final int  eOS_Connecting_Auth    = 25  ;
    public static final int  eOS_Connected          = 30  ;
    public static final int  eOS_Connected_Auth     = 35  ;
    public static final int  eOS_Sending            = 40  ;
    public static final int  eOS_Sending_Auth       = 45  ;
    public static final int  eOS_Waiting            = 50  ;
    public static final int  eOS_Waiting_Auth       = 55  ;
    public static final int  eOS_Idle               = 70  ;
    public static final int  eOS_Paused             = 80  ;
    public static final int  eOS_TemporaryPaused    = 85  ;
    public static final int  eOS_Downloading        = 90  ;
    public static final int  eOS_Processing         = 95  ;    
    public static final int  eOS_Authorized         = 99  ;

    /**
     * eOO_Download has the same value, 1000, as eOS_No, so a status of 1000 is reported as "No or
     * Negative Answer.". Java also rejects two case labels with equal values, so the switch cannot
     * give both names their own branch.
     */
    public static final int  eOO_Download           = 1000  ;
    public static final int  eOO_Upgrade            = 2000  ;
    public static final int  eOO_Report_Data        = 5000  ;
	
	//=========================
    //Status 
    //=========================
 	public static final int eOS_Ok 							=999;
    /**
     * The general results start at 999 with eOS_Ok, run through 1019, then continue at 1040–1046.
     */
    public static final int eOS_No                 			=1000;
    public static final int eOS_TimeOut            			=1001;
    public static final int eOS_Failed             			=1002;
    public static final int eOS_BadUsage           			=1003;
    public static final int eOS_ConnectionFailed   			=1004;
    public static final int eOS_UpgradeRequired    			=1005;
    public static final int eOS_NotSoftwareAvailableError 	=1006;
    public static final int eOS_NetworkQualityTooBad 		=1007;
    public static final int eOS_ServerTooBusy        		=1008;
    public static final int eOS_InternalError        		=1009;
    public static final int eOS_ConfFileError        		=1010;
    public static final int eOS_UnknownInitError     		=1011;
    public static final int eOS_AnotherRequestAlreadyOnGoingError     		=1012;
    public static final int eOS_FileNotFoundError    		=1013;
    public static final int eOS_ThreadNotReadyError  		=1014;
    public static final int eOS_NoServerAvailableError		=1015;
    public static final int eOS_MaxRepetitionLimitReachedError=1016;
    public static final int eOS_RemotePeerDisconnectedError=1017;
    public static final int eOS_BadCheckSumError		   =1018;
    public static final int eOS_CorruptedFileError         =1019;
    /**
     * This value and eOS_Bad_Network_Error (10022) are grouped with the general results but fall
     * numerically inside the 10000 band used for file-system errors. A range test such as status
     * >= 10000 would take them in too.
     */
    public static final int eOS_ClientToolKeyError		   =10018;
    public static final int eOS_Bad_Network_Error		  	=10022;    
    public static final int eOS_DllCallBackFunctionError   =1040;    
    public static final int eOS_ClientNotRegisterError    =1042; 
    public static final int eOS_ParameterError        =1043; 
    public static final int eOS_Service_UnavailableError   =1044;    
    public static final int eOS_Recoverable_Internal_Logic_Error =1045; 
    public static final int eOS_Failed_Initialize_SSL_Error = 1046; 

    //=========================
    //File system error 
    //=========================
    public static final int eOS_FatalError         				=10000    ;
    /**
     * The file-system errors occupy 10000–10009, starting with eOS_FatalError at 10000. They map
     * in this same order to _msg entries 38–47.
     */
    public static final int eOS_DirectoryAuthorizationError = 	10001   ;
    public static final int eOS_OutOfMemoryError             = 10002   ;
    public static final int eOS_FileSystemFullError          = 10003   ;
    public static final int eOS_FileNameTooLongError         = 10004   ;
    public static final int eOS_ReadOnlyFileSystemError      = 10005   ;
    public static final int eOS_MaxFileSystemLimitError      = 10006   ;
    public static final int eOS_HardDiskLowLevelError        = 10007   ;
    public static final int eOS_OtherFileSystemError         = 10008   ;
    public static final int eOS_DirectoryNotFoundError       = 10009   ;

	
	/**
	 * Two minutes expressed in seconds: 60*2 = 120.
	 */
	public static final int	OTU_FILESET_INFO_TIMEOUT_SECONDS = 60*2;
	
	/**
	 * Entry order is fixed by the indices hard-coded in otu_get_status_msg, not by code value.
	 * States take 0–16, general results 17–37 and file-system errors 38–47. The 1040s codes, mixed
	 * with 10018 and 10022, take 48–53, and the catch-all sits at 54, giving 55 entries. Inserting
	 * or removing an entry shifts every later index, so each following case must be renumbered by
	 * hand.
	 */
	public static String[] _msg = new String[]
	      	      		{
	      					"Unknown",
	      					"Initialized!",
	      					"Starting ...",
	      					"Starting Authentication ...",
	      					"Connecting ...",
	      					"Connecting for Authentication ...",
	      					"Connected ...",
	      					"Connected for Authentication ...",
	      					"Sending ...",
	      					"Sending for Authentication ...",
	      					"Waiting ...",
	      					"Waiting for Authentication ...",
	      					"Idle",
	      					"Paused",
	      					"Downloading",
	      					"Processing",
	      					"Authorized",
	      					"Ok",
	      					"No or Negative Answer.",
	      					"TimeOut Error.",
	      					"Failed Error.",
	      					"Bad Usage Error.",
	      					"Failed to connect to server. Are you connected to Internet?",
	      					"Failed to communicate with server because upgrade is required.",
	      					"No software has been found on server for the currently connected mobile phone.",
	      					"Application aborted because it detected very bad network quality. Retry later.",
	      					"OTU service is too busy. Retry later.",
	      					"Internal Error due to application logic. Aborting ...",
	      					"Configuration File Error",
	      					"Unknown Initialization Error",
	      					"Request cannot be performed due to another ongoing request",
	      					"File Not Found Error",
	      					"Thread Not Ready Error",
	      					"No Server Available Error",
                            "Maximum Repetition Limit Reached Error",
                            "Remote Peer Unexpectedely Disconnected Error",
     					    "Bad checksum encountered Error",
                            "Corrupted File Error",
     					    "Fatal Error",
     					    "Directory Authorization Error",
     					    "Out Of Memory Error",
     					    "File System Full Error",
     					    "File Name is too long Error",
     					    "File System is read only Error",
     					    "Maximum Limit of File System has been reached Error",
     					    "Harddisk Low Level Error",
     					    "Other File System Error",
     					    "Directory Not Found Error",
    					    
    					    "Call Back Function Error",
    					    "Client Key Error",
    					    "Client has not been registered",
    					    "parameter missing or bad format",
    					    "Middleware module error, pls contact support team",
    					    "Can not Donwloading from server,, pls check your network!",
    					    
    					    
                            "Unknown error. Aborting ..."
	      				};	 
	
	 		/**
	 		 * Resolves a status code to text through an explicit switch rather than arithmetic,
	 		 * because no formula turns a code into its array position. Every path, default
	 		 * included, assigns an element of _msg, so the empty initial value is never what comes
	 		 * back.
	 		 */
	 		public static String otu_get_status_msg(final int status_p)
	 		{
	 			 // Placeholder only; each branch of the switch overwrites it before the return.
	 			 String ret_msg = "";
	 			 // Each label is a compile-time constant, and the labels must all differ. That is
	 			 // why codes sharing a value can only be handled once.
	 			 switch(status_p)
	 			 {
	 			 	// The states 0 through 99 map one-to-one onto indices 0–16 in ascending order.
	 			 	// For example, eOS_Idle (70) reaches _msg[12], "Idle".
	 			 	case (eOS_Unknown):
	 			 	 ret_msg = _msg[0];
	 			 	 break;	
	 			 	case (eOS_Initialized):
		 			 ret_msg = _msg[1];
		 			 break;	
	 			 	case (eOS_Starting):
		 			 ret_msg = _msg[2];
		 			 break;	
	 			 	case (eOS_Starting_Auth):
		 			 ret_msg = _msg[3];
		 			 break;	
	 			 	case (eOS_Connecting):
		 			 ret_msg = _msg[4];
		 			 break;	
	 			 	case (eOS_Connecting_Auth):
		 			 ret_msg = _msg[5];
		 			 break;	
	 			 	case (eOS_Connected):
		 			 ret_msg = _msg[6];
		 			 break;	
	 			 	case (eOS_Connected_Auth):
		 			 ret_msg = _msg[7];
		 			 break;	
	 			 	case (eOS_Sending):
		 			 ret_msg = _msg[8];
		 			 break;	
	 			 	case (eOS_Sending_Auth):
		 			 ret_msg = _msg[9];
		 			 break;	
	 			 	case (eOS_Waiting):
		 			 ret_msg = _msg[10];
		 			 break;	
	 			 	case (eOS_Waiting_Auth):
		 			 ret_msg = _msg[11];
		 			 break;	
	 			 	case (eOS_Idle):
		 			 ret_msg = _msg[12];
		 			 break;	
	 			 	case (eOS_Paused):
		 			 ret_msg = _msg[13];
		 			 break;	
	 			 	case (eOS_Downloading):
		 			 ret_msg = _msg[14];
		 			 break;	
	 			 	case (eOS_Processing):
		 			 ret_msg = _msg[15];
		 			 break;	
	 			 	case (eOS_Authorized):
		 			 ret_msg = _msg[16];
		 			 break;	
	 			 	// The general results continue the sequence from index 17. For example, 999
	 			 	// gives "Ok" and 1004 gives _msg[22], the connection-failure text.
	 			 	case (eOS_Ok):
		 			 ret_msg = _msg[17];
		 			 break;	
	 			 	case (eOS_No):
		 			 ret_msg = _msg[18];
		 			 break;	
	 			 	case (eOS_TimeOut):
		 			 ret_msg = _msg[19];
		 			 break;	
	 			 	case (eOS_Failed):
		 			 ret_msg = _msg[20];
		 			 break;	
	 			 	case (eOS_BadUsage):
		 			 ret_msg = _msg[21];
		 			 break;	
	 			 	case (eOS_ConnectionFailed):
		 			 ret_msg = _msg[22];
		 			 break;	
	 			 	case (eOS_UpgradeRequired):
		 			 ret_msg = _msg[23];
		 			 break;	
	 			 	case (eOS_NotSoftwareAvailableError):
		 			 ret_msg = _msg[24];
		 			 break;	
	 			 	case (eOS_NetworkQualityTooBad):
		 			 ret_msg = _msg[25];
		 			 break;	
	 			 	case (eOS_ServerTooBusy):
		 			 ret_msg = _msg[26];
		 			 break;	
	 			 	case (eOS_InternalError):
		 			 ret_msg = _msg[27];
		 			 break;	
	 			 	case (eOS_ConfFileError):
		 			 ret_msg = _msg[28];
		 			 break;	
	 			 	case (eOS_UnknownInitError):
		 			 ret_msg = _msg[29];
		 			 break;	
	 			 	case (eOS_AnotherRequestAlreadyOnGoingError):
		 			 ret_msg = _msg[30];
		 			 break;	
	 			 	case (eOS_FileNotFoundError):
		 			 ret_msg = _msg[31];
		 			 break;	
	 			 	case (eOS_ThreadNotReadyError):
		 			 ret_msg = _msg[32];
		 			 break;	
	 			 	case (eOS_NoServerAvailableError):
		 			 ret_msg = _msg[33];
		 			 break;		 			 				 			 			 			 
	 			 	case (eOS_MaxRepetitionLimitReachedError):
		 			 ret_msg = _msg[34];
		 			 break;		 			 				 			 			 			 
	 			 	case (eOS_RemotePeerDisconnectedError):
		 			 ret_msg = _msg[35];
		 			 break;		 			 				 			 			 			 
	 			 	case (eOS_BadCheckSumError):
		 			 ret_msg = _msg[36];
		 			 break;		 			 				 			 			 			 
	 			 	case (eOS_CorruptedFileError):
		 			 ret_msg = _msg[37];
		 			 break;		 			 				 			 			 			 

	 			 	// The numbering jumps here from code 1019 to 10000 while the index simply
	 			 	// continues from 38.
	 			 	case (eOS_FatalError):
		 			 ret_msg = _msg[38];
		 			 break;		 			 				 			 			 			 
	 			 	case (eOS_DirectoryAuthorizationError):
		 			 ret_msg = _msg[39];
		 			 break;		 			 				 			 			 			 
	 			 	case (eOS_OutOfMemoryError):
		 			 ret_msg = _msg[40];
		 			 break;		 			 				 			 			 			 
	 			 	case (eOS_FileSystemFullError):
		 			 ret_msg = _msg[41];
		 			 break;		 			 				 			 			 			 
	 			 	case (eOS_FileNameTooLongError):
		 			 ret_msg = _msg[42];
		 			 break;		 			 				 			 			 			 
	 			 	case (eOS_ReadOnlyFileSystemError):
		 			 ret_msg = _msg[43];
		 			 break;		 			 				 			 			 			 
	 			 	case (eOS_MaxFileSystemLimitError):
		 			 ret_msg = _msg[44];
		 			 break;		 			 				 			 			 			 
	 			 	case (eOS_HardDiskLowLevelError):
		 			 ret_msg = _msg[45];
		 			 break;		 			 				 			 			 			 
	 			 	case (eOS_OtherFileSystemError):
		 			 ret_msg = _msg[46];
		 			 break;		 			 				 			 			 			 
	 			 	case (eOS_DirectoryNotFoundError):
		 			 ret_msg = _msg[47];
		 			 break;		 			 				 			 			 			 

	 			 	// From here the indices follow array order, not code order: 1040 → 48, 10018 →
	 			 	// 49, 1042 → 50, 1043 → 51, 1044 → 52 and 10022 → 53. A new code must be
	 			 	// slotted into the array and matched here explicitly.
	 			 	case (eOS_DllCallBackFunctionError):
		 			 ret_msg = _msg[48];
		 			 break;		 			 				 			 			 			 
	 			 	case (eOS_ClientToolKeyError):
		 			 ret_msg = _msg[49];
		 			 break;		 			 				 			 			 			 
	 			 	case (eOS_ClientNotRegisterError):
		 			 ret_msg = _msg[50];
		 			 break;		 			 				 			 			 			 
	 			 	case (eOS_ParameterError):
		 			 ret_msg = _msg[51];
		 			 break;		 			 				 			 			 			 
	 			 	case (eOS_Service_UnavailableError):
		 			 ret_msg = _msg[52];
		 			 break;		 			 				 			 			 			 
	 			 	case (eOS_Bad_Network_Error):
		 			 ret_msg = _msg[53];
		 			 break;		 			 				 			 			 			 
	 			 	// Any code without its own case, such as 2 or -1, lands here and gets
	 			 	// _msg[54], the generic "Unknown error. Aborting ..." text. That text must
	 			 	// therefore stay the final array entry.
	 			 	default:
	 			 	 ret_msg = _msg[54];
	 			 	 break;	
	 			 		 			 		 	 	 	 	 	 			 			 			 
	 			 }
	 		     // The result is always one of the _msg strings, chosen by the branch above.
	 		     return ( ret_msg );
	 		}	
}
