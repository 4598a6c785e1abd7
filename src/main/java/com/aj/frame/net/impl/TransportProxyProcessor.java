/*
 * Forwards a request to a remote processor over a transport channel and turns the replies into
 * this processor's results. Each call runs through TransportProxyProcessorCallFuture.executeCall.
 * It gets a channel from the configured factory, keyed by the request's target processor id, opens
 * it, fills the session's CI from the channel according to ciFillMode, writes the encoded request
 * and reads encoded replies until a final one arrives. Partial and progress replies are passed on
 * through the base future while reading continues. Cancelling closes the shared channel field from
 * another thread, which ends the blocking read.
 */
package com.aj.frame.net.impl;

import com.aj.frame.api.E;
import com.aj.frame.api.F;
import com.aj.frame.beans.AJFrameSessionData;
import com.aj.frame.beans.AJInData;
import com.aj.frame.beans.AJOutData;
import com.aj.frame.beans.SessionDataBase;
import com.aj.frame.net.TransportChannel;
import com.aj.frame.net.TransportChannelAbstract;
import com.aj.frame.net.TransportChannelFactory;
import com.aj.frame.net.TransportChannelIoException;
import com.aj.frame.net.TransportChannelOpenException;
import com.aj.frame.net.TransportChannelTimeoutException;
import com.aj.frame.processor.Processor;
import com.aj.frame.processor.ProcessorAbstract;
import com.aj.frame.processor.ProcessorCallback;
import com.aj.frame.processor.ProcessorCallbackDetail;

import java.util.List;

/**
 * <h1>传输代理处理器</h1>
 * 用于代理传输指定的处理链
 * 
 */
public class TransportProxyProcessor extends ProcessorAbstract {
	
	public class TransportProxyProcessorCallFuture extends ProcessorCallFutureAbstract {
		
		private TransportChannel transportChannel;
		/**
		 * Set before the channel is closed on cancel, so the I/O exception that this close causes
		 * inside executeCall is not logged.
		 */
		private boolean canceling;
		public TransportProxyProcessorCallFuture() {
			super();
		}
		public TransportProxyProcessorCallFuture(AJInData indata, ProcessorCallback callback) {
			super(indata, callback);
		}
		@Override
		protected void executeCancel() {
			canceling = true;
			// Read once into a local so the null check and the close act on the same channel even
			// if executeCall reassigns the field meanwhile.
			TransportChannel channel = transportChannel;
			if(null != channel)
				channel.close();
		}
		@Override
		protected AJOutData executeCall(AJInData inData, List<Processor> nexts) {
			int code = E.Ok;
			long time = System.currentTimeMillis();
			try {
				// A null channel from the factory is handled like a failed open and ends with the
				// network connect error code.
				transportChannel = transportChannelFactory.createChannel(inData.getTargetProcessorId()); if(null == transportChannel) throw new TransportChannelOpenException();
				transportChannel.open();
				if(null != callback && callback instanceof ProcessorCallbackDetail)
					((ProcessorCallbackDetail)callback).onTransportChannelOpened(transportChannel, inData);
				// The CI is filled before encoding so the updated session data is part of the
				// request that is sent.
				fillCi(inData.getSessionData());//填写CI
				String json = F.encoder().encode(inData);
				if(null != callback && callback instanceof ProcessorCallbackDetail)
					((ProcessorCallbackDetail)callback).onTransportChannelWrite(transportChannel, inData);
				transportChannel.write(json);
				String res = null;
				// Each non-null read is one encoded AJOutData; if the channel returns null before
				// a final reply arrives, the loop ends and the method falls through to an output
				// carrying the initial Ok code.
				while(null != (res = transportChannel.read())) {
					if(null != callback && callback instanceof ProcessorCallbackDetail)
						((ProcessorCallbackDetail)callback).onTransportChannelReaded(transportChannel, inData);
					AJOutData outdata = (AJOutData)F.encoder().decode(res);
					// Copies the gid from the reply's session into the caller's session, so the
					// local session carries the gid returned by the remote side.
					if(inData.getSessionData() instanceof AJFrameSessionData)
						((AJFrameSessionData)inData.getSessionData()).setGid(((AJFrameSessionData)outdata.getSessionData()).getGid());
					switch(outdata.getCode()) {
					case E.Partial://如果返回数据
						super.returnPartial(outdata);
						continue;
					case E.UpdateProgress://如果更新进度
						super.updateProgress((Integer)outdata.getFirstData());
						continue;
					// Any other code, success or error, is the final answer and ends the call; the
					// finally block still closes the channel.
					default:
						return outdata;
					}
				}
			}catch(TransportChannelOpenException e) {
				// Each caught failure is mapped to an error code that becomes the returned output,
				// and the exception is not rethrown.
				code = E.Net.Connect;
				F.log().d(E.getMessage(code), e);
			}catch(TransportChannelTimeoutException e) {
				code = E.Net.Timeout;
				F.log().d(E.getMessage(code), e);
			}catch(TransportChannelIoException e) {
				code = E.Net.IoException;
				if(!canceling)
					F.log().d(E.getMessage(code), e);
			}catch(Exception e) {
				code = E.Sys.Unknown;
				F.log().d(E.getMessage(code), e);
			}finally {
				// Elapsed time since the start of the call is recorded for every outcome,
				// including failures and cancellation.
				F.runtimeStatisticsTable().addCount(TransportChannelAbstract.SIN_TS_CallTime, System.currentTimeMillis() - time);
				if(null != transportChannel)
					transportChannel.close();
			}
			// Reached only when no final reply was returned: after an exception, or when reading
			// ended with null, in which case the code is still Ok.
			return inData.createAJOutData(code);
		}
		
		/**
		 * For ciFillMode 2 the CI is always replaced with the channel info, and for 1 it is set
		 * only when empty. For 3 it is set when empty; otherwise "|" plus the channel info is
		 * appended unless the CI already contains it. For example, CI "a" with info "b" becomes
		 * "a|b", while info "a" leaves it as "a". Any other mode leaves the CI untouched.
		 */
		private void fillCi(SessionDataBase sessionData) {
			String ci = sessionData.getCi();
			switch(getCiFillMode()) {
			case 2:
				sessionData.setCi(transportChannel.info());
				break;
			case 1:
				if(null == ci || ci.length() < 1)
					sessionData.setCi(transportChannel.info());
				break;
			case 3:
				if(null == ci || ci.length() < 1)
					sessionData.setCi(transportChannel.info());
				else {
					String nci = transportChannel.info();
					if(null != nci && nci.length() > 0)
						if(ci.indexOf(nci) < 0)
							sessionData.setCi(ci+"|"+nci);
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Defaults to 2, which replaces any CI the caller supplied.
	 */
	private int ciFillMode = 2;
	/**
	 * Must be set before the first call; if it is unset, createChannel throws inside the try block
	 * and the call returns the unknown system error code.
	 */
	private TransportChannelFactory transportChannelFactory;
	
	public TransportProxyProcessor(boolean async) {
		super(async);
	}
	public TransportProxyProcessor() {}
	public int getCiFillMode() {
		return ciFillMode;
	}
	public TransportProxyProcessor setCiFillMode(int ciFillMode) {
		this.ciFillMode = ciFillMode;
		return this;
	}
	public TransportChannelFactory getTransportChannelFactory() {
		return transportChannelFactory;
	}
	public TransportProxyProcessor setTransportChannelFactory(TransportChannelFactory transportChannelFactory) {
		this.transportChannelFactory = transportChannelFactory;
		return this;
	}
	
	@Override
	public String[] supportClasses() {
		return anyClesses;
	}
	@Override
	public String[] returnClasses() {
		return anyClesses;
	}
	@Override
	protected ProcessorCallFutureAbstract createProcessorCallFuture(AJInData indata, ProcessorCallback callback) {
		return new TransportProxyProcessorCallFuture(indata, callback);
	}
	@Override
	public String explain() {
		return "传输代理处理器\r\n用于通过网络数据通讯调用远程业务处理器。";
	}

}
