/*
 * Defines an abstract transport channel base whose packets are AatpPack objects carrying a command
 * name, a payload, a conversation id and a sequence number. Static factories start a conversation
 * with a freshly generated id, while instance factories derive reply, control and follow-up packs
 * from a received pack by copying its identifying fields. AatpPackQueueUnit holds one pack with
 * its write time and rewrite count for tracking sends.
 */
package com.aj.frame.net;

import java.io.Serializable;

public abstract class AatpChannelAbstract extends TransportChannelAbstract
{
	private static long switchIdCount= 0L;
	private static final Object switchIdCountSync= new Object();
	/**
	 * The id ends in a two-digit counter, 1 through 99 and then 0, above which sit the seconds
	 * modulo 100000; e.g. at 1234567890 s with counter 5 the id is 67890*100+5 = 6789005. Only the
	 * counter increment is inside the lock.
	 */
	protected static long switchIdGen()
	{
		long id= -1;
		synchronized(switchIdCountSync)
		{
			switchIdCount++;
			if(switchIdCount>99)
				switchIdCount= 0;
			id= switchIdCount;
		}
		id+= System.currentTimeMillis()/1000%100000*100;
		return id;
	}

	protected static class AatpPack implements Serializable	{
		private static final long serialVersionUID = 2247419182189335497L;
		private static final long applicationUID= 0L;
		
		public static final String CmdData= "Data";
		public static final String CmdEnd= "End";
		public static final String CmdGet= "Get";
		public static final String CmdGetAll= "GetAll";
		public static final String CmdErr= "Err";
		public static final String CmdPause= "Pause";
		public static final String CmdStop= "Stop";
		public static final String CmdAck= "Ack";
		public static final String CmdInfo= "Info";
		
		/**
		 * A stand-alone pack gets a new id, sn 0 and command End.
		 */
		public static AatpPack createDataPack(String data)
		{
			AatpPack pack= new AatpPack();
			pack.setC(CmdEnd);
			pack.setD(data);
			pack.setId(switchIdGen());
			return pack;
		}
		/**
		 * Same as createDataPack, but marked Data so the receiver expects further packs under this
		 * id.
		 */
		public static AatpPack createFirstDataPack(String data)
		{
			AatpPack pack= createDataPack(data);
			pack.setC(CmdData);
			return pack;
		}

		/**
		 * Copying a, id, sn and v makes each derived pack answer the same conversation and
		 * sequence position as this one.
		 */
		private AatpPack createPack()
		{
			AatpPack pack= new AatpPack();
			pack.setA(this.getA());
			pack.setId(this.getId());
			pack.setSn(this.getSn());
			pack.setV(this.getV());
			return pack;
		}
		
		public AatpPack createErrPack(String msg)
		{
			AatpPack pack= createPack();
			pack.setC(CmdErr);
			pack.setD(msg);
			return pack;
		}
		public AatpPack createPausePack(long pauseTime)
		{
			AatpPack pack= createPack();
			pack.setC(CmdPause);
			// The time is autoboxed to a Long in the Object payload.
			pack.setD(pauseTime);
			return pack;
		}
		public AatpPack createStopPack(long stopTime)
		{
			AatpPack pack= createPack();
			pack.setC(CmdStop);
			pack.setD(stopTime);
			return pack;
		}
		public AatpPack createAckPack()
		{
			AatpPack pack= createPack();
			pack.setC(CmdAck);
			return pack;
		}
		/**
		 * Keeps the id but advances sn by one, e.g. sn 3 yields 4.
		 */
		public AatpPack createNextDataPack(String data)
		{
			AatpPack pack= createPack();
			pack.setC(CmdData);
			pack.setSn(this.getSn()+1);
			pack.setD(data);
			return pack;
		}

		// c holds one of the Cmd* constants, d the command's payload.
		private byte v= 0;
		private long a= 0L;
		private long id;
		private int sn;
		private String c;
		private Object d;
		
		public byte getV()							{return v;}
		public void setV(byte v)					{this.v = v;}
		
		public long getId() 						{return id;}
		public void setId(long id) 					{this.id = id;}
		
		public int getSn() 							{return sn;}
		public void setSn(int sn) 					{this.sn = sn;}
		
		public String getC() 						{return c;}
		public void setC(String c) 					{this.c = c;}
		
		public Object getD() 						{return d;}
		public void setD(Object d) 					{this.d = d;}
		
		public long getA() 							{return a;}
		public void setA(long a)					{this.a= a;}
	}
	protected static class AatpPackQueue
	{
	}
	protected static class AatpPackQueueUnit
	{
		public static final long Waiting= -1;
		public static final long Succeeded= 0;
		private AatpPack pack;
		private long writeTime;
		private int rewriteCount;
		
		public long getWriteTime() {
			return writeTime;
		}

		public void setWriteTime(long writeTime) {
			this.writeTime = writeTime;
		}

		public int getRewriteCount() {
			return rewriteCount;
		}

		public void setRewriteCount(int rewriteCount) {
			this.rewriteCount = rewriteCount;
		}

		public void setPack(AatpPack pack) {
			this.pack = pack;
		}

		public AatpPack getPack() {
			return pack;
		}

		public AatpPackQueueUnit(){this.reset();}
		/**
		 * Returns this so the constructor and callers can recycle a unit in one expression;
		 * writeTime Waiting marks it as not yet written.
		 */
		public AatpPackQueueUnit reset()
		{
			pack= null;
			writeTime= Waiting;
			rewriteCount= 0;
			return this;
		}
	}
	
	@Override
	public boolean isClosed()
	{
		return false;
	}
}
