/*
 * Holds the state of one drag in progress: the image and its path, the start and current touch
 * points, the drop view and the time the drag started. The constructor copies the start point, so
 * later changes to the caller's Point do not reach this item.
 */
package jp.co.veltedor.android.googolchoochoo3d;

import android.graphics.Bitmap;
import android.graphics.Point;

public class DragItem {
	// レイアウト上のアイテムID
	public int index;
	
	// ドラッグ開始時タッチ座標
	public Point startPoint;
	
	// ドラッグ中座標
	public Point dragPoint;
	
	// 画像パス
	public String filePath;
	
	// 画像
	public Bitmap image;
	
	// CTrackリスト上のアイテムView
	public CTrackItemView ctrackItemView;
	
	// ドラッグ開始時のタイムスタンプ
	public long startTimeMsec;
	
	// ドラックビュー
	public LayoutDragDropView layoutDragDropView;
	
	public DragItem(String filePath, Bitmap image, Point startPoint, LayoutDragDropView dropView)
	{
		this.startPoint = new Point(startPoint);
		this.dragPoint = new Point(startPoint);
		this.filePath = filePath;
		this.image = image;
		this.layoutDragDropView = dropView;
		this.startTimeMsec = System.currentTimeMillis();
	}
	
	/**
	 * Swaps in a new Point instead of changing the old one, so a Point returned earlier by
	 * dragPoint() keeps its old coordinates.
	 */
	public void setDragPoint(int x, int y)
	{
		this.dragPoint = new Point(x, y);
	}
	
	public Point dragPoint()
	{
		return dragPoint;
	}
	public LayoutDragDropView layoutDragDropView()
	{
		return layoutDragDropView;
	}
}
