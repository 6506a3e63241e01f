/*
 * Groups the tasks of all human resources by order for one calendar week, Monday to Friday.
 * doQuery fetches the human resources, sorts each of their tasks into five day buckets by where
 * its start or end falls in the target week, then getOrders splits the buckets per order and
 * returns one TaskOrder per order with five daily task lists. The week is fixed in the constructor
 * and compared by week-year and week number.
 */
package com.weltavex.core.base.query.special;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.query.AbstractRSPQuery;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.RSPNavigator;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.query.RSPSelector;
import com.weltavex.core.base.query.navigator.AgentToResourceByTypeNavigator;
import com.weltavex.core.base.query.navigator.ResourceToTaskNavigator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskOrderQuery extends AbstractRSPQuery<TaskOrderQuery.TaskOrder> {

	private static final long serialVersionUID = 1L;

	/**
	 * One weekday bucket: day holds the Calendar day constant and taskList the tasks placed on
	 * that day.
	 */
	public class TaskContainer implements Serializable {
		private static final long serialVersionUID = 1L;
		public int day;
		public List<Task> taskList = new ArrayList<Task>();
	}

	public class TaskOrder implements Serializable {
		private static final long serialVersionUID = 1L;

		public Order order;
		/**
		 * Index 0 is Monday through 4 for Friday, each holding only this order's tasks for that
		 * day.
		 */
		public List<List<Task>> tasksPerWeekAndOrder = new ArrayList<List<Task>>(
				5);
	}

	private int year;

	private int weekOfYear;

	/**
	 * Pinned by the constructor to Monday 00:00:00.000 of the requested week, using the default
	 * time zone and locale, whose first-day-of-week rules decide which dates fall in that week.
	 */
	private Calendar cal = new GregorianCalendar();

	private List<TaskOrder> result = new ArrayList<TaskOrder>();

	public TaskOrderQuery(int year, int weekOfYear) {
		this.year = year;
		this.weekOfYear = weekOfYear;
		this.cal.set(Calendar.YEAR, this.year);
		// WEEK_OF_YEAR and DAY_OF_WEEK together select the Monday of that week once the calendar
		// recomputes its time.
		this.cal.set(Calendar.WEEK_OF_YEAR, this.weekOfYear);
		this.cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		this.cal.set(Calendar.HOUR_OF_DAY, 0);
		this.cal.set(Calendar.MINUTE, 0);
		this.cal.set(Calendar.SECOND, 0);
		this.cal.set(Calendar.MILLISECOND, 0);
	}

	@Override
	public List<TaskOrder> doQuery() {
		logger.info("cal.YEAR = " + this.cal.get(Calendar.YEAR));
		logger.info("cal.WEEK_OF_YEAR = " + this.cal.get(Calendar.WEEK_OF_YEAR));
		logger.info("cal.DAY_OF_WEEK = " + this.cal.get(Calendar.DAY_OF_WEEK));
		logger.info("cal.HOUR_OF_DAY = " + this.cal.get(Calendar.HOUR_OF_DAY));
		logger.info("cal.MINUTE = " + this.cal.get(Calendar.MINUTE));
		logger.info("cal.SECOND = " + this.cal.get(Calendar.SECOND));
		logger.info("cal.MILLISECOND = " + this.cal.get(Calendar.MILLISECOND));
		
		// Every resource the navigator finds for the type HumanResource is used; no selector
		// narrows the list.
		RSPQuery<Resource> query = new MultiSelectorQuery<Resource>();
		query.setNavigator(new AgentToResourceByTypeNavigator("HumanResource"));
		query.doQuery();
		List<Resource> resourceList = query.getResult();
		List<TaskContainer> weeklyTaskMap = new ArrayList<TaskContainer>(5);
		
		TaskContainer monday = new TaskContainer();
		TaskContainer tuesday = new TaskContainer();
		TaskContainer wednesday = new TaskContainer();
		TaskContainer thursday = new TaskContainer();
		TaskContainer friday = new TaskContainer();
		
		// The add order fixes the indexes, Monday 0 to Friday 4, which getOrders and the
		// day-minus-2 loop rely on.
		weeklyTaskMap.add(monday);
		weeklyTaskMap.add(tuesday);
		weeklyTaskMap.add(wednesday);
		weeklyTaskMap.add(thursday);
		weeklyTaskMap.add(friday);
		
		monday.day = Calendar.MONDAY;
		tuesday.day = Calendar.TUESDAY;
		wednesday.day = Calendar.WEDNESDAY;
		thursday.day = Calendar.THURSDAY;
		friday.day = Calendar.FRIDAY;
		
		for (Resource resource : resourceList) {
			ResourceToTaskNavigator n = new ResourceToTaskNavigator(resource);
			List<Task> tasks = n.perform();
			for (Task task : tasks) {
				long start = task.getStart();
				long end = task.getEnd();
				Date startDate = new Date(start);
				Date endDate = new Date(end);
				Calendar startCal = new GregorianCalendar();
				Calendar endCal = new GregorianCalendar();
				startCal.setTime(startDate);
				endCal.setTime(endDate);
				
				// getWeekYear is compared instead of YEAR because a date near New Year can belong
				// to a week of the neighbouring year, for example a 31 December that falls in week
				// 1.
				int calWeekYear = this.cal.getWeekYear();
				int calWeekOfYear = this.cal.get(Calendar.WEEK_OF_YEAR);
				int taskStartYear = startCal.getWeekYear();
				int taskStartWeekOfYear = startCal.get(Calendar.WEEK_OF_YEAR);
				int taskStartDay = startCal.get(Calendar.DAY_OF_WEEK);
				int taskEndYear = endCal.getWeekYear();
				int taskEndWeekOfYear = endCal.get(Calendar.WEEK_OF_YEAR);
				int taskEndDay = endCal.get(Calendar.DAY_OF_WEEK);
				
				boolean taskStartsInWeek = taskStartYear==calWeekYear && taskStartWeekOfYear==calWeekOfYear; 
				boolean taskEndsInWeek = taskEndYear==calWeekYear && taskEndWeekOfYear==calWeekOfYear;
				boolean singleDayTask = taskStartYear==calWeekYear && taskEndYear==calWeekYear && taskStartWeekOfYear==calWeekOfYear && taskEndWeekOfYear==calWeekOfYear && (taskEndDay-taskStartDay)==0;
				boolean multiDayTask =  taskStartYear==calWeekYear && taskEndYear==calWeekYear && taskStartWeekOfYear==calWeekOfYear && taskEndWeekOfYear==calWeekOfYear && (taskEndDay-taskStartDay)>=2;
				
				// A task starting in the target week goes only to its start day, even if it runs
				// several days; one that merely ends in the week goes to its end day. Saturday and
				// Sunday fall through testDayOfWeek's default and are dropped, as are tasks
				// spanning the whole week from outside it. A task listed for two resources is
				// added once per resource.
				if(taskStartsInWeek){
					testDayOfWeek(monday, tuesday, wednesday, thursday, friday, task, taskStartDay);
				} else if(taskEndsInWeek) {
					testDayOfWeek(monday, tuesday, wednesday, thursday, friday, task, taskEndDay);
				} else if(singleDayTask){
					testDayOfWeek(monday, tuesday, wednesday, thursday, friday, task, taskStartDay);
				} else if(multiDayTask){
					int startDay = taskStartDay;
					int endDay = taskEndDay;
					// Calendar.MONDAY is 2, so day minus 2 maps Monday to index 0 and Friday to 4.
					for (int i = startDay-2; i <= endDay-2; i++) {
						weeklyTaskMap.get(i).taskList.add(task);
					}
				}
			}
		}
		// The field is replaced on each run, so calling doQuery twice does not duplicate entries.
		result = new ArrayList<TaskOrder>();
		Map<Order, List<List<Task>>> weeklyTaskOrderMap = getOrders(weeklyTaskMap);
		// The orders come from a HashMap, so the TaskOrder entries have no set order.
		for (Order order : weeklyTaskOrderMap.keySet()) {
			TaskOrder taskOrder = new TaskOrder();
			taskOrder.order = order;
			taskOrder.tasksPerWeekAndOrder = weeklyTaskOrderMap.get(order);
			result.add(taskOrder);
		}
		return result;
	}

	@Override
	public void addANDSelector(RSPSelector<TaskOrder> selector) {

	}

	@Override
	public void addORSelector(RSPSelector<TaskOrder> selector) {

	}

	@Override
	public List<TaskOrder> getResult() {
		return result;
	}

	@Override
	public void setNavigator(RSPNavigator<TaskOrder> navigator) {

	}

	private void testDayOfWeek(TaskContainer monday, TaskContainer tuesday,
			TaskContainer wednesday, TaskContainer thursday,
			TaskContainer friday, Task task, int taskDay) {
		// Maps a Calendar day constant to its bucket; weekend days are ignored.
		switch (taskDay) {
		case Calendar.MONDAY:
			monday.taskList.add(task);
			break;
		case Calendar.TUESDAY:
			tuesday.taskList.add(task);
			break;
		case Calendar.WEDNESDAY:
			wednesday.taskList.add(task);
			break;
		case Calendar.THURSDAY:
			thursday.taskList.add(task);
			break;
		case Calendar.FRIDAY:
			friday.taskList.add(task);
			break;
		default:
			break;
		}
	}

	/**
	 * Collects each distinct order net id once, in the order first met from Monday to Friday.
	 */
	private List<String> getOrderIdList(List<TaskContainer> taskList) {
		List<String> ids = new ArrayList<String>();
		for (TaskContainer taskContainer : taskList) {
			for (Task task : taskContainer.taskList) {
				String oNetId = task.getOrderNetId();
				if (!ids.contains(oNetId)) {
					ids.add(oNetId);
				}
			}
		}
		return ids;
	}

	private Map<Order, List<List<Task>>> getOrders(List<TaskContainer> taskList) {
		// For each order id, builds five lists, one per weekday bucket in bucket order, holding
		// only the tasks of that order, so a day without its tasks gets an empty list.
		List<String> ids = getOrderIdList(taskList);
		ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
		Map<Order, List<List<Task>>> ordersAndTasks = new HashMap<Order, List<List<Task>>>();
		for (String id : ids) {
			Order o = (Order) orderMap.getEntryBy(id);
			if (o != null) {
				List<List<Task>> weeklyTasks = new ArrayList<List<Task>>(5);
				for (TaskContainer taskContainer : taskList) {
					List<Task> tasks = taskContainer.taskList;
					List<Task> orderTasks = new ArrayList<Task>();
					for (Task task : tasks) {
						String oNetId = task.getOrderNetId();
						if (id.equals(oNetId)) {
							orderTasks.add(task);
						}
					}
					weeklyTasks.add(orderTasks);
				}
				ordersAndTasks.put(o, weeklyTasks);
			} else {
				// Any order net id not found in the order map aborts the whole query.
				throw new RSPException("order is missing", "rsp.null", "something", "Order");
			}
		}
		return ordersAndTasks;
	}

}
