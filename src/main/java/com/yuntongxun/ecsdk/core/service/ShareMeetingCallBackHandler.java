/*
 * Carries events from the native share-meeting layer to one ShareMeetingCallBack. create builds a
 * handler and hands it to CShareMeetingCore together with the name and JNI signature of
 * onShareMeetingCallBack. Native code then calls that method with an event id, a message, a state
 * and a serial number. The method logs the event and switches on the id to call one callback
 * method. The callback is set separately through setCallback; until it is set, events are only
 * logged and then dropped.
 */
package com.yuntongxun.ecsdk.core.service;

import android.content.Context;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.BaseCallBackHandler;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.util.StringUtil;
import com.yuntongxun.ecsdk.core.jni.CShareMeetingCore;

import org.json.JSONObject;

/**
 * Holds the single callback target that every event case in onShareMeetingCallBack reads.
 */
public class ShareMeetingCallBackHandler extends BaseCallBackHandler{

	private static final String logTag = Logger.getLogTag(ShareMeetingCallBackHandler.class);
	
	/**
	 * Stays null until setCallback is called. Every case checks it before dispatching, so a
	 * missing callback drops events instead of throwing.
	 */
	private ShareMeetingCallBack callback;
	
	/**
	 * Replaces any earlier callback. Passing null silences dispatch but keeps the logging.
	 */
	public final void setCallback(ShareMeetingCallBack callBack) {
		Logger.d(logTag, "set callback for  push");
		this.callback = callBack;
	}
	
	/**
	 * Private, so instances come only from create, which also registers the handler with the
	 * native layer.
	 */
	private ShareMeetingCallBackHandler(Context context) {
        super(context);
    }
	
	/**
	 * Each call builds and registers a new handler. The caller must still call setCallback on the
	 * returned handler before events reach application code.
	 */
	public static ShareMeetingCallBackHandler create(Context context) {
        ShareMeetingCallBackHandler handler = new ShareMeetingCallBackHandler(context);
		String callbackMethod = "onShareMeetingCallBack";
		// JNI descriptor for (int, String, int, int) returning Object. It must match
		// onShareMeetingCallBack's parameter list and return type, or native code cannot find the
		// method by name and signature.
		String signature = "(ILjava/lang/String;II)Ljava/lang/Object;";
		CShareMeetingCore.setCallBackObj(handler, callbackMethod, signature);
        return handler;
    }

	// Invoked from native code with the event id, the payload, a state and a serial number
	public Object onShareMeetingCallBack(int what , String msg , int state, int serialNumber) {
		
		// The normalized text feeds the log line and every dispatch except 707, which parses the
		// raw msg.
		String cmdMessage = StringUtil.normalize(msg);
		
		// Event 93002 skips this log line, though it is still dispatched below.
		if (what != 93002) {
			Logger.log(logTag, "[onShareMeetingCallBack]  event: " + what + ", id: " + ", message: " + cmdMessage + ", state: "+ state + " ,serialNumber: " + serialNumber);
		}
		// This only logs; each case below repeats the null check itself.
		if (callback == null){
			Logger.log(logTag, "onShareMeetingCallBack found callback is null");
		}
		// Most branches pass serialNumber first and state second, the
		// reverse of the native order. 90019, 110, 707, 93002 and 90020/90021 use their own
		// argument lists. Only RemoteException is caught in those branches; any other exception
		// from the callback propagates back to the native caller.
		switch (what) {
			// 获取会议列表回调
		case 90004:
		// Two ids share one target: both 90004 and 92001 reach handleGetConferences with the same
		// arguments.
		case 92001:
			if (callback != null)
				try {
					callback.handleGetConferences(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on handleGetConferences");
				}
			break;	

		// Event 100001 goes to handleRecord, a separate path from the 90013 recorder case further
		// down.
		case 100001:
			if (callback != null)
				try {
					callback.handleRecord(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on handlerRecord");
				}
			break;	
		 // 创建会议回调
		case 90000:
			if (callback != null)
				try {
					callback.onCreateMeeting(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on onCreateMeeting");
				}
			break;
			
			// 删除会议回调
		case 90001:
			if (callback != null)
				try {
					callback.onDeleteMeeting(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on onDeleteMeeting");
				}
			break;	
			
			// 修改会议回调
		case 90002:
			if (callback != null)
				try {
					callback.onUpdateMeeting(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on onUpdateMeeting");
				}
			break;	
			
			// 获取会议信息回调
		case 90003:
			if (callback != null)
				try {
					callback.onGetMeetingInfo(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on onGetMeetingInfo");
				}
			break;	
			
			
			// 添加会议成员回调
		case 90005:
			if (callback != null)
				try {
					callback.handleMemberJoin(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on handleMemberJoin");
				}
			break;
		
			// 删除会议成员回调
		case 90006:
			if (callback != null)
				try {
					callback.handleMemberQuit(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on handleMemberQuit");
				}
			break;
			
			// 设置会议成员角色回调
		case 81111:
			if (callback != null)
				try {
					callback.onSetMemberRole(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on onSetMemberRole");
				}
			break;
			
			// 邀请成员回调
		case 90010:
			if (callback != null)
				try {
					callback.handleInviteMember(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on handleInviteMember");
				}
			break;	
			
			// 踢人回调
		case 90011:
			if (callback != null)
				try {
					callback.handleKickMember(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on handleKickMember");
				}
			break;	
			
			
			//  会议控制
		case 90012:
			if (callback != null)
				try {
					callback.handleMeetingControl(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on handleMeetingControl");
				}
			break;	
			
			//  会议录制
		case 90013:
			if (callback != null)
				try {
					callback.handleMeetingRecorder(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on handleMeetingRecorder");
				}
			break;	
			
			//  下发会议通知
		case 90019:
			// Event 90019 passes only the message and the state; the serial number is not
			// forwarded.
			if (callback != null)
				try {
					callback.handleMeetingNotification(cmdMessage, state);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on handleMeetingNotification");
				}
			break;	
			
			//  会议开始推送
		case 90015:
			if (callback != null)
				try {
					callback.handleStartPublish(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on handleStartPublish");
				}
			break;
			
		case 90016:
			if (callback != null)
				try {
					callback.handleStopPublish(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on handleStopPublish");
				}
			break;
		
			// 成员开启视频回调
		case 90020:
		// 90020 and 90021 share one branch and differ only in the flag below.
		case 90021:
			// The flag is true only for 90021. For example, what = 90020 gives false, and what =
			// 90021 gives true.
			boolean isCloudNotify = what == 90021;
			if (callback != null)
				try {
					// This branch forwards no serial number or state, only the flag and the
					// message.
					callback.handleLogicMemberVideo(isCloudNotify, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on handleLogicMemberVideo");
				}
			break;
			
			// 获取会议成员列表回调
		case 90009:
			if (callback != null)
				try {
					callback.handleGetMemberList(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on handleGetMemberList");
				}
			break;
			

			// 查询会议成员信息回调
		case 90008:
			if (callback != null)
				try {
					callback.handleGetMember(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on handleGetMember");
				}
			break;
			
		 // 修改成员信息回调
		case 90007:
			if (callback != null)
				try {
					callback.handleUpdateMember(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on handleUpdateMember");
				}
			break;
			
			//拒绝接受会议邀请
		case 90022:
			if (callback != null)
				try {
					callback.handleReject(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on handleReject");
					
				}
			break;
			
			//开始共享
		case 90017:
			if (callback != null) {
				try {
					callback.handleStartShare(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on handleStartShare");
				}
			}
			break;
		//结束共享
	case 90018:
		if (callback != null) {
			try {
				callback.handleStopShare(serialNumber, state, cmdMessage);
			} catch (RemoteException e) {
				Logger.logError(logTag, e, "get RemoteException on handleStopShare");
			}
		}
		break;
	
	//开启音频
	case 90032:
		if (callback != null) {
			try {
				callback.handleStartVoice(serialNumber, state, cmdMessage);
			} catch (RemoteException e) {
				Logger.logError(logTag, e, "get RemoteException on handleStartVoice");
			}
		}
		break;
	//结束音频
		case 90033:
			if (callback != null) {
				try {
					callback.handleStopVoice(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on handleStopVoice");
				}
			}
			break;
		//延长会议时间
		case 90034:
			if (callback != null) {
				try {
					callback.extendDurationInConference(serialNumber, state, cmdMessage);
				} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on extendDurationInConference");
				}
			}
			break;
		
			// Event 110 keeps the native order for the last two values: message, then state, then
			// serial number.
			case 110:
				if (callback != null) {
					try {
						callback.handleSendCmd(cmdMessage, state, serialNumber);
						}catch (RemoteException e) {
							Logger.logError(logTag, e, "get RemoteException on handlerSendCmd");
						}
					}
				break;
		
			// the raw payload is parsed here, not the normalized message
			case 707:
				
				// Defaults used when a key is absent: an empty confId or data string and router
				// node 0.
				String confId = "";
				String data = "";
				int routerNode = 0;
				try {
					// Parses msg as given, before any normalizing. A payload that is not a JSON
					// object throws here and lands in the catch, so the callback is not called.
					JSONObject object = new JSONObject(msg);
					if(object.has("confId")){
						confId = object.getString("confId");
					}
					if(object.has("data")){
						data = object.getString("data");
					}
					if(object.has("router")){
						// getInt throws if "router" holds a value that cannot be read as an int.
						// In that case the event is dropped through the catch, even if confId and
						// data parsed.
						routerNode = object.getInt("router");
					}
					// The null check sits inside the try. Any exception thrown by
					// handleRouterNotify, RemoteException included, is caught by the broad catch
					// below.
					if (callback != null)
						callback.handleRouterNotify(
								serialNumber, confId, state, data, routerNode);
				} catch (Exception e) {
					// The exception is printed to the stack trace and not passed to Logger, so it
					// does not appear in the tagged log.
					e.printStackTrace();
				}

				
				break;
			// Event 93002 passes only the message, with no serial number or state.
			case 93002:
				if (callback != null) {
					try {
						callback.handleReceiveSpeakingMember(cmdMessage);
					} catch (RemoteException e) {
						Logger.logError(logTag, e, "get RemoteException on handleReceiveSpeakingMember");
					}
				}
				break;
			// 93000 and 93001 are a pair: the first goes to handleGetConfAppSetting, the second to
			// handleConfAppSetting.
			case 93000:
				if (callback != null) {
					try {
						callback.handleGetConfAppSetting(serialNumber, state, cmdMessage);
					} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on handleGetConfAppSetting");
					}
				}
				break;
			// This branch uses the same log text as 93000 when its call fails.
			case 93001:
				if (callback != null) {
					try {
						callback.handleConfAppSetting(serialNumber, state, cmdMessage);
					} catch (RemoteException e) {
					Logger.logError(logTag, e, "get RemoteException on handleGetConfAppSetting");
					}
				}
				break;
			case 92000:
				if (callback != null) {
					try {
						callback.handleGetHistoryMemberList(serialNumber, state, cmdMessage);
						} catch (RemoteException e) {
						Logger.logError(logTag, e, "get RemoteException on handleGetHistoryMemberList");
						}
				}
				break;
			// Event 100000 goes to handleSummary, the neighbour of 100001 (handleRecord) above.
			case 100000:
				if (callback != null) {
					try {
						callback.handleSummary(serialNumber, state, cmdMessage);
						} catch (RemoteException e) {
						Logger.logError(logTag, e, "get RemoteException on handlerSummary");
						}
				}
				break;
			case 93006:
				if (callback != null) {
					try {
						callback.handleUpdateHistoryConf(serialNumber, state, cmdMessage);
						} catch (RemoteException e) {
						Logger.logError(logTag, e, "get RemoteException on handlerUpdateHistoryConf");
						}
				}
				break;
			// Events 93007, 93008 and 93009 cover listing, updating and deleting abstracts, each
			// with the shared serial, state, message order.
			case 93007:
				if (callback != null) {
					try {
						callback.handleGetAbstractList(serialNumber, state, cmdMessage);
						} catch (RemoteException e) {
						Logger.logError(logTag, e, "get RemoteException on handlerGetAbstractList");
						}
				}
				break;
			case 93008:
				if (callback != null) {
					try {
						callback.handleUpdateAbstract(serialNumber, state, cmdMessage);
						} catch (RemoteException e) {
						Logger.logError(logTag, e, "get RemoteException on handlerUpdateAbstract");
						}
				}
				break;
			case 93009:
				if (callback != null) {
					try {
						callback.handleDeleteAbstractList(serialNumber, state, cmdMessage);
						} catch (RemoteException e) {
						Logger.logError(logTag, e, "get RemoteException on handlerDeleteAbstractList");
						}
				}
				break;
			// Event 93010 reports the result of a command to handleSendCmdResult, separate from
			// the 110 path with its own argument order.
			case 93010:
				if (callback != null) {
					try {
						callback.handleSendCmdResult(serialNumber, state, cmdMessage);
						} catch (RemoteException e) {
						Logger.logError(logTag, e, "get RemoteException on handlerSendCmd");
						}
				}
				break;
				
			case 93011:
				if (callback != null) {
					try {
						callback.handleConferenceCommon(serialNumber, state, cmdMessage);
						} catch (RemoteException e) {
						Logger.logError(logTag, e, "get RemoteException on handlerConferenceCommon");
						}
				}
				break;
			// 93003, 93004 and 93005 all concern the room list. They go to three different
			// callback methods but share one log text.
			case 93005:
				if (callback != null) {
					try {
						callback.handleRoomListChanged(serialNumber, state, cmdMessage);
						} catch (RemoteException e) {
						Logger.logError(logTag, e, "get RemoteException on handlerGetRoomList");
						}
				}
				break;
			case 93003:
				if (callback != null) {
					try {
						callback.handleGetRoomList(serialNumber, state, cmdMessage);
						} catch (RemoteException e) {
						Logger.logError(logTag, e, "get RemoteException on handlerGetRoomList");
						}
				}
				break;
			case 93004:
				if (callback != null) {
					try {
						callback.handleRoomListNotify(serialNumber, state, cmdMessage);
						} catch (RemoteException e) {
						Logger.logError(logTag, e, "get RemoteException on handlerGetRoomList");
						}
				}
				break;
				
					
			// An event id with no case is dropped without calling the callback. The id is still
			// logged above unless it is 93002.
			default:
				break;
		}
		// Native code gets null on every path that returns normally; no case produces a value.
		return null;
	}
}
