/*
 * Holds the five strings that identify a producer handle (application, queue module, handle code,
 * assign type and assign target code) as one value. Its equals and hashCode both compare all five
 * fields, so it can serve as a hash map or set key. Null is allowed in every field and matches
 * only null. All fields have setters, so a key already stored in a hash-based collection must not
 * be changed, or lookups will stop finding it.
 */
package com.jallavia.hollyhock.mq.manager;

public class QueueProducerHandleKey
{

	// 应用Code
	String application;
	// 队列模块
	String queueModule;
	// 队列处理Code
	String handleCode;
	// 分配目标编号
	String assignTargetCode;
	// 分配类型编号
	String assignType;

	/**
	 * Arguments run application, module, handle code, assign type, then assign target code, so the
	 * last two are swapped against the field order above; callers must pass the type before the
	 * target.
	 */
	public QueueProducerHandleKey(String application, String queueModule, String handleCode,
			String assignType, String assignTargetCode)
	{
		super();
		this.application = application;
		this.queueModule = queueModule;
		this.assignType = assignType;
		this.assignTargetCode = assignTargetCode;
		this.handleCode = handleCode;
	}

	public String getApplication()
	{
		return application;
	}

	public void setApplication(String application)
	{
		this.application = application;
	}

	public String getQueueModule()
	{
		return queueModule;
	}

	public void setQueueModule(String queueModule)
	{
		this.queueModule = queueModule;
	}

	public String getAssignType()
	{
		return assignType;
	}

	public void setAssignType(String assignType)
	{
		this.assignType = assignType;
	}

	public String getAssignTargetCode()
	{
		return assignTargetCode;
	}

	public void setAssignTargetCode(String assignTargetCode)
	{
		this.assignTargetCode = assignTargetCode;
	}

	public String getHandleCode()
	{
		return handleCode;
	}

	public void setHandleCode(String handleCode)
	{
		this.handleCode = handleCode;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Folds all five fields with the usual 31 multiplier, counting null as 0; keys that are
		// equal always hash equally because equals checks the same five fields.
		result = prime * result + ((application == null) ? 0 : application.hashCode());
		result = prime * result + ((assignType == null) ? 0 : assignType.hashCode());
		result = prime * result + ((assignTargetCode == null) ? 0 : assignTargetCode.hashCode());
		result = prime * result + ((handleCode == null) ? 0 : handleCode.hashCode());
		result = prime * result + ((queueModule == null) ? 0 : queueModule.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison means a subclass instance never equals this class, even with
		// identical fields.
		if (getClass() != obj.getClass())
			return false;
		QueueProducerHandleKey other = (QueueProducerHandleKey) obj;
		if (application == null)
		{
			if (other.application != null)
				return false;
		}
		else if (!application.equals(other.application))
			return false;
		if (assignType == null)
		{
			if (other.assignType != null)
				return false;
		}
		else if (!assignType.equals(other.assignType))
			return false;
		if (assignTargetCode == null)
		{
			if (other.assignTargetCode != null)
				return false;
		}
		else if (!assignTargetCode.equals(other.assignTargetCode))
			return false;
		if (handleCode == null)
		{
			if (other.handleCode != null)
				return false;
		}
		else if (!handleCode.equals(other.handleCode))
			return false;
		if (queueModule == null)
		{
			if (other.queueModule != null)
				return false;
		}
		else if (!queueModule.equals(other.queueModule))
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		return "QueueProducerHandleKey [application=" + application + ", queueModule=" + queueModule
				+ ", handleCode=" + handleCode + ", assignTargetCode=" + assignTargetCode
				+ ", assignType=" + assignType + "]";
	}

}
