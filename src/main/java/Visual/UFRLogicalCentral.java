/*
 * Builds and drives the Swing monitoring window for the UFR logic server, then starts the
 * application through App_2.main. createUfrWindow fills the static fields with a frame that has
 * three tabs (a console text area, a users table and a processes table), plus a memory label and
 * progress bar, and it installs the tray icon behaviour. refreshUser and refreshProcess are called
 * from elsewhere and rebuild table rows from SUsers.Пользователи and the App_2.sysThGp thread
 * group, pushing them into the adapters that createTableUsers and createTableProcess stored. The
 * refresh methods depend on createUfrWindow having run first, because they read the adapters and
 * the progress bar it creates.
 */
package Visual;

import App.App_2;
import App.SUser;
import App.SUsers;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

public class UFRLogicalCentral {

	static JFrame frame;
    static JTextArea queryTextArea;
    /**
     * Set by createTableUsers and createTableProcess; the JTables show these adapters wrapped in a
     * TableSorter, and the refresh methods write new rows straight to the adapters.
     */
    static UFRTableAdapter UsersTableAdapter;
    static JTable UserstableView;
    static JScrollPane UsersTableAggregate;
    
    static UFRTableAdapter ProcessTableAdapter;
    static JScrollPane ProcessTableAggregate;
    
    static JProgressBar progressBar;//сколько памяти используется
    static JLabel label_show_mem;
    /**
     * JCheckboxActive points at the refresh-speed item that is currently chosen, and starts as
     * JCheckboxNormal; the shared UFRMenuHandler receives the actions of all four speed items.
     */
    static JCheckBoxMenuItem JCheckboxHigh,JCheckboxNormal,JCheckboxLow;
    static JCheckBoxMenuItem JCheckboxPause,JCheckboxActive;
	static int ii=0;

    private static SystemTray systemTray = SystemTray.getSystemTray();
    private static TrayIcon trayIcon;
    
	/**
	 * Each call replaces ProcessTableAdapter, so later refreshProcess calls feed only the most
	 * recently built table.
	 */
	public static JTable createTableProcess() {
		TableSorter sorter = new TableSorter();
		ProcessTableAdapter = new UFRTableAdapter();
		sorter.setModel(ProcessTableAdapter);
		JTable tableView = new JTable(sorter);

        int INITIAL_ROWHEIGHT=18;
        tableView.setRowHeight(INITIAL_ROWHEIGHT);
		return tableView;
	}//createTableProcess
    
    public static JTable createTableUsers() {
		TableSorter sorter = new TableSorter();
		UsersTableAdapter = new UFRTableAdapter();
		sorter.setModel(UsersTableAdapter);
		UserstableView = new JTable(sorter);

        int INITIAL_ROWHEIGHT=18;
        UserstableView.setRowHeight(INITIAL_ROWHEIGHT);
		return UserstableView;
	}//createTableUser
    
	public static void createUfrWindow() throws IOException{                        
        
    	/* Construct the Window - это окно для вывода информации о работе приложения */
    	frame = new JFrame("UFR logical central");
    	
    	// Closing the frame does not just dispose it: it hands control to App_2.app.exit, the same
    	// call the confirmed File-menu close uses.
    	frame.addWindowListener(new WindowAdapter() {public void windowClosing(WindowEvent e) {App_2.app.exit("");}});
    	
    	// Create the handlers
    	UFRMenuHandler MenuHandler = new UFRMenuHandler();
      	
    	/* Create the menu bar. */
    	JMenuBar mb = new JMenuBar();
    	
    	/* Build the Control menu */
    	JMenu mFile = new JMenu("Файл");
    	mb.add(mFile);
    	JMenuItem JMIClose = new JMenuItem("Завершение диспетчера задач");
    	mFile.add(new JMenuItem(""));
    	JMIClose.addActionListener(new ActionListener() {
    		   public void actionPerformed(ActionEvent e) {int result=JOptionPane.showConfirmDialog(frame, "Завершить работу?");
    		   if (result==JOptionPane.YES_OPTION)App_2.app.exit("");}});
    	mFile.add(JMIClose);
    	    	    	
    	/* Build the Вид menu */
    	JMenu mView = new JMenu("Вид");
    	mb.add(mView);
    	JMenuItem JMIRefresh = new JMenuItem("Обновить");
    	// One UFRMenuHandler instance serves the refresh item and the speed items, so it has to
    	// tell them apart by their source or command.
    	JMIRefresh.addActionListener(MenuHandler);mView.add(JMIRefresh);
    	
    	// Add a JMenu to the Вид menu
    	JMenu mSpeed = new JMenu("Скорость обновления");
    	mView.add(mSpeed);

    	JCheckboxHigh = new JCheckBoxMenuItem("Высокая");
    	JCheckboxHigh.addActionListener(MenuHandler);mSpeed.add(JCheckboxHigh);
    	
    	JCheckboxNormal = new JCheckBoxMenuItem("Обычная",true);
    	JCheckboxActive=JCheckboxNormal;//сделали активным по умолчанию
    	JCheckboxNormal.addActionListener(MenuHandler);
    	mSpeed.add(JCheckboxNormal);
    	
    	JCheckboxLow = new JCheckBoxMenuItem("Низкая");
    	JCheckboxLow.addActionListener(MenuHandler);
    	mSpeed.add(JCheckboxLow);

    	JCheckboxPause = new JCheckBoxMenuItem("Приостановить");
    	JCheckboxPause.addActionListener(MenuHandler);
    	mSpeed.add(JCheckboxPause);
    	
    	/* Build the Help menu */
    	JMenu mHelp = new JMenu("Справка");
    	mb.add(mHelp);
    	JMenuItem JMIAbout = new JMenuItem("О программе");
    	JMIAbout.addActionListener(new ActionListener() {
    		   public void actionPerformed(ActionEvent e) { 
    		   String imagesrc= "";
			   String message = "Сервер логики UFR Документооборот (версия "+App_2.app.SysVersion+"."+App_2.app.SubVersion+")"
			   +"<br><b>© Acme Soft 2001-2023</b>";
    		   JOptionPane.showMessageDialog(frame,"<html>"+imagesrc+"<center>"+message+"</center></html>");    		   
    		   }});
    		    mHelp.add(JMIAbout);
    		    frame.setJMenuBar(mb);
    		    
    	// Build panel
    	JPanel panel1 = new JPanel();
    	JPanel panel2 = new JPanel();
    	JPanel panel3 = new JPanel();
    	
    	// Build TextArea console
    	queryTextArea = new JTextArea();
    	JComponent queryAggregate = new JScrollPane(queryTextArea);
    	queryAggregate.setBorder(new BevelBorder(BevelBorder.LOWERED));
    	panel1.setLayout(new GridLayout(1,1));
    	panel1.add(queryAggregate);
    	
    	// Building the users table before the process table makes no difference to the result, but
    	// both adapters must exist before refreshProcess reads their row counts for the memory
    	// label.
    	UsersTableAggregate = new JScrollPane(createTableUsers());
    	UsersTableAggregate.setBorder(new BevelBorder(BevelBorder.LOWERED));
    	panel2.setLayout(new GridLayout(1,1));
    	panel2.add(UsersTableAggregate);
    	
    	ProcessTableAggregate = new JScrollPane(createTableProcess());
    	ProcessTableAggregate.setBorder(new BevelBorder(BevelBorder.LOWERED));
    	panel3.setLayout(new BorderLayout());
    	panel3.add(ProcessTableAggregate, BorderLayout.CENTER);
    	
    	JTabbedPane jtp =new JTabbedPane();
    	jtp.add("        Консоль            ", panel1);
    	jtp.add("   Пользователи   ", panel2);
    	jtp.add("        Процессы        ", panel3);
    	
    	JPanel panel_chck_memory=new JPanel();
    	panel_chck_memory.setLayout(new BorderLayout());
        label_show_mem=new JLabel();
    	label_show_mem.setText("Пожалуйста подождите... Сервер логики не запущен..");
    	panel_chck_memory.add(label_show_mem, BorderLayout.NORTH);
    	// refreshProcess replaces the maximum with the heap size.
    	progressBar = new JProgressBar(JProgressBar.HORIZONTAL,0,100);//horizontal, minimal, maximal
    	panel_chck_memory.add(progressBar, BorderLayout.SOUTH);
        
    	JPanel main_panel = new JPanel();
    	main_panel.setLayout(new BorderLayout());
    	main_panel.add(jtp, BorderLayout.CENTER);
    	main_panel.add(panel_chck_memory, BorderLayout.SOUTH);
    	
      	frame.getContentPane().add(main_panel);
      	// pack sets the preferred size, and setBounds then overrides it with a fixed 380x450
      	// window at 100,100, hidden while it is resized and shown again afterwards.
      	frame.pack();
      	frame.setVisible(false);
      	frame.setBounds(100, 100, 380, 450);
      	frame.setVisible(true);  
      	// заполняем свойства для трея
    	trayIcon = new TrayIcon(
    				ImageIO.read(UFRLogicalCentral.class.getResourceAsStream("/Visual/resources/T2.gif")),
    				"Сервер логики 'UFR Документооборот'");
    		
    			// если кликнули по трею
            trayIcon.addActionListener(new ActionListener() {
                // Clicking the tray icon reverses the iconify handling below: the frame is shown
                // again, de-iconified and the icon removed, so the icon is never in the tray while
                // the window is visible.
                public void actionPerformed(ActionEvent e) {
                   frame.setVisible(true); // вернем прежний вид 
                   frame.setState(Frame.NORMAL);
                   removeTrayIcon();  // убираем из трея
                }
            });
    			
           // если свернули в трей
            frame.addWindowStateListener(new WindowStateListener() {
                public void windowStateChanged(WindowEvent e) {
                    // Only a change to ICONIFIED hides the frame; other state changes leave it
                    // alone.
                    if (e.getNewState() == Frame.ICONIFIED) {
                       frame.setVisible(false);
                       addTrayIcon();
                    }
                }
            });
    			
    	// перенаправляем стандартный вывод и вывод ошибок
    	Sys con = new Sys(new ByteArrayOutputStream());
        // Standard output and error are both replaced for the whole JVM, so every later System.out
        // or printStackTrace call, including the one in addTrayIcon, writes to this Sys stream.
        System.setOut(con);System.setErr(con);
      
	}//createUfrWindow
	
    /** Main program */
    public static void main(String args[]) throws Exception{
    	// The window and the output redirection are set up before App_2.main runs, so anything the
    	// application prints during startup already goes to the Sys stream.
    	createUfrWindow();
    	App_2.main(args);
    }//main
    
    public static void refreshProcess(){
		Vector vColName = new Vector();
		vColName.addElement("Group");vColName.addElement("Process");vColName.addElement("Prioritet");

		Vector Vec = new Vector();
		// activeCount is only an estimate. enumerate drops threads beyond the array length and
		// returns how many slots it filled.
		Thread[] ThAll=new Thread[App_2.sysThGp.activeCount()];
		int count=App_2.sysThGp.enumerate(ThAll);
		// Only the count slots that enumerate filled are visited, so trailing null entries in
		// ThAll are never dereferenced.
		for (int i=0;i<count; i++){
			// A thread that has ended since enumerate has no group any more.
			ThreadGroup Group=ThAll[i].getThreadGroup();
			if (Group==null) continue;
			String ThrGroup=Group.getName();
			// Threads whose group is named "main" are left out, so the table lists only the
			// threads of the other groups below sysThGp.
			if (ThrGroup.equals("main"))continue;
			Vector vRow = new Vector();
			vRow.addElement(ThrGroup);
			vRow.addElement(ThAll[i].getName());
			vRow.addElement(""+ThAll[i].getPriority());
			Vec.addElement(vRow);
		}
		// When createTableProcess has not run, the rows are built and then discarded.
		if (ProcessTableAdapter != null) ProcessTableAdapter.refresh(Vec, vColName);
		
        //---------количество памяти---------------------------------------------$Memory$--
		// сколько памяти используется, Кб
    	if (progressBar!=null){
    		Runtime r = Runtime.getRuntime(); // получаем ссылку на системную переменную Runtime
    		int all = (int)(r.totalMemory()/1024); // текущий размер кучи, (all-current) ОЗУ используется (datasize);
    		int current = (int)(r.freeMemory()/1024); // сколько свободно (rssize);
    		// A non-null progressBar implies createUfrWindow has already created both adapters, so
    		// the row counts can be read without null checks. For example, with a heap of 65536 KB
    		// and 16384 KB free, the label shows 49152 / 65536 Кб.
    		label_show_mem.setText("Память: "+(all-current)+" / "+all+" Кб"+", Пользователей: "+UsersTableAdapter.getRowCount()+", Процессов: "+ProcessTableAdapter.getRowCount());
		
    		// The maximum is set before the value so that the value always fits the current heap
    		// size, which may have grown since the last refresh.
    		progressBar.setMaximum(all);
    		progressBar.setValue(all-current);
    	}
        
	}//refresh public
    
    public static void refreshUser(){
		Vector vColName = new Vector();
		vColName.addElement("N");vColName.addElement("User");
		vColName.addElement("ID");vColName.addElement("Last request");
		vColName.addElement("Adress");

		Vector Vec = new Vector();
		int num=0;
		Enumeration enumeration;
		// Rows come out in the Hashtable's key order, which is not the login order; N is only a
		// running 1-based position within this refresh.
		enumeration = SUsers.Пользователи.keys();
		while (enumeration.hasMoreElements()) {
			Vector vRow = new Vector();
			// num is incremented before it is stored, so the first user is shown as 1.
			num++;
			Object key = enumeration.nextElement();
			SUser U = (SUser) SUsers.Пользователи.get(key);
			vRow.addElement(""+num);
			vRow.addElement(U.loginName);
			vRow.addElement(U.getSessionId());
			vRow.addElement(U.LastRequest);
			vRow.addElement(U.ipAddress);
			Vec.addElement(vRow);
			
		}
		// Column names are passed with every refresh together with the rows, so the adapter
		// receives a full replacement of columns and data.
		if (UsersTableAdapter != null) UsersTableAdapter.refresh(Vec, vColName);
	}//refresh public
    
    // метод для удаления иконки с трея
    private static void removeTrayIcon(){systemTray.remove(trayIcon);}
    // метод помещает иконку в трей
    private static void addTrayIcon(){
       // The balloon message is shown only after the icon has been added successfully; if add
       // throws, the trace is printed and the frame stays hidden with no tray icon.
       try {systemTray.add(trayIcon);
        trayIcon.displayMessage("Сервер логики 'UFR Документооборот'", "Раскрытие окна по двойному щелчку мыши",
                                TrayIcon.MessageType.INFO);  // отображение сообщения в трее
        }catch (AWTException ex) {ex.printStackTrace();}    
    }
}//UFRLogicalCentral
