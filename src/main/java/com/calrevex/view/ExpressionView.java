/*
 * Shows a paged grid of expression icons and writes the chosen one into a bound EditText.
 * initExpression splits the key-to-drawable-name map into pages through initDatas, turns each page
 * into a GridView in createItemView with a delete cell at the end, and hands the views to
 * ExpressionPagerAdapter. Grid size, cell layout and spacing come from XML attributes read in the
 * constructor, before any page is built. A tap on an icon inserts its key text covered by an image
 * span at the cursor; a tap on the delete cell removes either a whole span or one character before
 * the cursor.
 */
package com.calrevex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.calrevex.unicom.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

import unnamed.ResourceIds;
import unnamed.ExpressionPagerListener;

public class ExpressionView extends ViewPager {
	/**
	 * 当前类的字符串表示
	 */
	private final String TAG = ExpressionView.class.getName();
	private final String EXPRESSION_IMAGE = "expression_image";
	private final String EXPRESSION_KEY = "expression_key";
	private final String EXPRESSION_VALUE = "expression_value";

	private Context context;
	/**
	 * 每页的显示列数
	 */
	private int columns = 0;
	/**
	 * 表情行数
	 */
	private int row = 0;
	/**
	 * 总页数
	 */
	private int pageCount = 0;
	/**
	 * 单元格布局文件
	 */
	private int cellLayout = 0;
	/**
	 * 垂直间距
	 */
	private int verticalSpacing = 0;
	/**
	 * 切换监听器
	 */
	public ViewSwitchListener viewSwitchListener = null;

	/**
	 * 指定的编辑框
	 */
	private EditText bindEditText = null;
	/**
	 * 表情列表
	 */
	public List<View> listView = null;

	/**
	 * 页面切换监听器
	 */
	private OnPageChangeListener pageChangeListener = new ExpressionPagerListener(
			this);

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param attrs
	 *            xml中配置的参数
	 */
	public ExpressionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// 获取xml的styleable
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				ResourceIds.AttrStyleables.ExpressionView);
		// 读取配置文件
		columns = typedArray.getInteger(0, 0);
		// Indexes 0 to 3 of the styleable give columns, rows, vertical spacing in pixels (15 if
		// unset) and the cell layout; columns and rows default to 0.
		row = typedArray.getInteger(1, 0);
		cellLayout = typedArray.getResourceId(3, 0);
		verticalSpacing = typedArray.getDimensionPixelSize(2, 15);

		this.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * 用于设置切换器的监听器
	 * 
	 * @param viewSwitchListener
	 *            切换监听器
	 */
	public void setViewSwitchListener(ViewSwitchListener viewSwitchListener) {
		this.viewSwitchListener = viewSwitchListener;
	}

	/**
	 * 绑定编辑框
	 * 
	 * @param editText
	 *            编辑框
	 */
	public void bindEditText(EditText editText) {
		bindEditText = editText;
	}

	/**
	 * 添加表情到编辑框中
	 */
	private void addExpression(CharSequence s) {
		if (bindEditText != null){
			// Insertion goes at the selection start without replacing a selected range, so any
			// selected text stays and the expression lands in front of it.
			int index = bindEditText.getSelectionStart();
			Editable editable = bindEditText.getText();
			editable.insert(index, s);
		}
	}

	/**
	 * 删除表情
	 */
	private void deleteChat() {
		if(bindEditText == null) return;
		int selection = bindEditText.getSelectionStart();

		if (selection == 0) {
			return;
		}

		Editable editable = bindEditText.getText();
		// Spans overlapping the text before the cursor are gathered; when there are none, only the
		// character just before the cursor is removed.
		ImageSpan[] imageSpans = editable.getSpans(0, selection,
				ImageSpan.class);

		if (imageSpans == null || imageSpans.length == 0) {
			editable.delete(selection - 1, selection);
			return;
		}

		ImageSpan[] spans = imageSpans;
		// The last span in the returned array is the fallback, and a span ending exactly at the
		// cursor replaces it. Example: a key of 6 characters spanning 2 to 8, with the cursor at
		// 8, is removed whole; with the cursor at 5, inside that span, only the character from 4
		// to 5 goes.
		ImageSpan lastImageSpan = spans[spans.length - 1];
		for (ImageSpan span : spans) {
			if (editable.getSpanEnd(span) == selection) {
				lastImageSpan = span;
			}
		}
		int endIndex = editable.getSpanEnd(lastImageSpan);

		// The whole key goes at once only when the cursor sits exactly at the end of an image
		// span. Otherwise a single character is removed.
		if (selection == endIndex) {
			int startIndex = editable.getSpanStart(lastImageSpan);
			editable.delete(startIndex, endIndex);
			return;
		}
		editable.delete(selection - 1, selection);
	}

	/**
	 * 初始化数据源
	 */
	private Vector<List<Map<String, Object>>> initDatas(
			Map<String, String> expressions) {
		// Each page holds columns*row cells, one of which is kept for the delete cell added in
		// createItemView. Example: 7 columns and 3 rows give 20 expressions per page; 45 entries
		// give pageCount 45/20+1 = 3 and pages of 20, 20 and 5.
		int perPageExpressionNum = this.columns * this.row - 1;
		pageCount = expressions.size() / perPageExpressionNum + 1;
		Vector<List<Map<String, Object>>> result = new Vector<List<Map<String, Object>>>();
		List<Map<String, Object>> item = null;
		Set<Entry<String, String>> set = expressions.entrySet();
		Iterator<Entry<String, String>> iterator = set.iterator();
		try {
			// The first page is added before the loop, so an empty map still yields one page,
			// which ends up holding only the delete cell.
			item = new ArrayList<Map<String, Object>>();
			result.add(item);
			int index = 0;
			// Entries go onto the pages in the map's iteration order, and a new page starts each
			// time index reaches a multiple of the page size.
			while (iterator.hasNext()) {
				Entry<String, String> entry = iterator.next();
				// 每个页有个表情数

				if (index != 0 && index % perPageExpressionNum == 0) {
					item = new ArrayList<Map<String, Object>>();
					result.add(item);
				}

				// Each value must name a static field of R.drawable that holds a
				// drawable id. A missing name ends the loop, and the pages built so far are still
				// returned.
				Field field = R.drawable.class.getDeclaredField(entry
						.getValue());
				// The static field is read with a null receiver, and its value is parsed from text
				// back into the drawable id.
				Integer resource = Integer.parseInt(field.get(null).toString());
				Map<String, Object> map = new HashMap<String, Object>();
				// Each cell map carries the drawable id shown by the grid, the key inserted into
				// the edit box and the drawable name.
				map.put(EXPRESSION_IMAGE, resource);

				map.put(EXPRESSION_KEY, entry.getKey());
				map.put(EXPRESSION_VALUE, entry.getValue());
				item.add(map);
				index++;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 初始化表情
	 * 
	 * @param expressions
	 *            表情hashmap
	 */
	public void initExpression(Map<String, String> expressions) {
		// listView is replaced on each call and gets one page view per page list; a new adapter is
		// then set over it.
		listView = new ArrayList<View>();

		Vector<List<Map<String, Object>>> vector = initDatas(expressions);

		if (!vector.isEmpty()) {
			for (List<Map<String, Object>> list : vector) {
				View view = createItemView(list);
				listView.add(view);
			}
		}

		// 填充表情视图
		setAdapter(new ExpressionPagerAdapter(listView));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#setOnTouchListener(android.view.View.OnTouchListener)
	 */
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		super.setOnTouchListener(l);
	}

	/**
	 * 创建一个删除的图标
	 */
	private Map<String, Object> createDeleteExpressionView() {
		// The delete cell has an empty key and value; clicks reach it by its position, not by
		// these fields.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(EXPRESSION_IMAGE, R.drawable.expression_delete);
		map.put(EXPRESSION_KEY, "");
		map.put(EXPRESSION_VALUE, "");

		return map;
	}

	/**
	 * 创建表情视图
	 * 
	 * @param data
	 *            表情数据列表
	 * @return 一个表情的视图
	 */
	private View createItemView(List<Map<String, Object>> data) {
		// Appending the delete cell last is what lets the click handler treat the final position
		// as delete. The list passed in is changed by this call.
		data.add(createDeleteExpressionView());

		GridView gridView = new GridView(context);

		// Only the image id of each map is bound, to the view with id image inside cellLayout; the
		// key and value entries are not shown.
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, data,
				cellLayout, new String[] { EXPRESSION_IMAGE },
				new int[] { R.id.image });

		gridView.setAdapter(simpleAdapter);
		gridView.setNumColumns(this.columns);
		gridView.setHorizontalSpacing(1);
		gridView.setVerticalSpacing(verticalSpacing);
		gridView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		gridView.setGravity(Gravity.CENTER);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last position is the delete cell appended in createItemView.
				if ((parent.getCount() - 1) == position) {
					deleteChat();
					return;
				}
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) parent
						.getItemAtPosition(position);
				int image = (Integer) map.get(EXPRESSION_IMAGE);
				String chatKey = (String) map.get(EXPRESSION_KEY);
				
				// The key text becomes the span's underlying characters and the bitmap is drawn
				// over all of them, so the edit box holds the key while showing the icon.
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the span.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), image);
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				SpannableString spannableString = new SpannableString(chatKey);
				spannableString.setSpan(imageSpan, 0, chatKey.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				addExpression(spannableString);
			}
		});

		return gridView;
	}

	/**
	 * 表情分页适配
	 */
	class ExpressionPagerAdapter extends PagerAdapter {
		private List<View> listView;

		/**
		 * 构造方法
		 * 
		 * @param list
		 *            表情视图列表
		 */
		public ExpressionPagerAdapter(List<View> list) {
			listView = list;
		}

		/**
		 * 指定obj是否表示一个view
		 * 
		 * @param view
		 *            view对象
		 * @param object
		 *            object对象
		 * 
		 * @return 如果两者是同一个对象，则返回true，否则返回false
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity comparison is enough to
			// match a page to its key object.
			return view == object;
		}

		/**
		 * 获取item的数量
		 */
		@Override
		public int getCount() {
			return listView.size();
		}

		/**
		 * 删除指定索引的item
		 * 
		 * @param container
		 *            ViewManager对象
		 * @param position
		 *            删除表情项的下标
		 * @param object
		 *            被删除的object
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Pages are built once in initExpression and are only attached and detached here, so
			// the same GridView object is reattached when its page comes back into range.
			container.removeView(listView.get(position));
		}

		/**
		 * 获取当前的页面项
		 */
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * 实例化表情项
		 * 
		 * @param container
		 *            表情项所在的ViewManager对象容器
		 * @param position
		 *            表情项的下标
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(listView.get(position));
			return listView.get(position);
		}
	}
}
