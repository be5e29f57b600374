package com.cydanex.client.gui;

import com.cydanex.client.data.CompetitorMarkPassInfo;
import com.cydanex.client.data.ControlPoint;

import java.util.Date;
import java.util.List;

/**
 * Race progress as the control-point layer sees it.
 */
public interface IProgressDataGetter {
	/** The route from start to finish. */
	List<ControlPoint> getCurrentRoute(Date time);

	/** The passings of route mark markNo, the earliest first; may be empty. */
	List<CompetitorMarkPassInfo> getMarkPassInfoList(int markNo);
}
