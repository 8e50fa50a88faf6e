#!/usr/bin/env bash
# Remakes the question banks that the stand-in repertory serves (stubs/www/downloads.example/...
# /DBS/WIN.db and SX.db) with the sqlite3 CLI. Tables as Step2 makes them: Topic is the Base64 of
# the question text (UTF-8), OptionList the Base64 of a JSON array of options ('' for PD rows).
set -euo pipefail
cd "$(dirname "$0")"
dbs=www/downloads.example/Resources/raw/master/com.zalbera.cbt/DBS

b64() { printf '%s' "$1" | base64 -w0; }

# row TABLE QID QUESTION OPTIONS-JSON RESULT: one INSERT, Chapter "1".
row() {
    local options=''
    [ -n "$4" ] && options=$(b64 "$4")
    printf "insert into %s values(%d,'%s','%s','%s','1');\n" "$1" "$2" "$(b64 "$3")" "$options" "$5"
}

tables() {
    # Version 1, as a bank that Step2 makes through DataBase(context, name, null, 1) has.
    echo "pragma user_version=1;"
    echo "create table PD(QID int PRIMARY KEY,Topic text,OptionList text,Result text,Chapter text);"
    echo "create table DX(QID int PRIMARY KEY,Topic text,OptionList text,Result text,Chapter text);"
    echo "create table DD(QID int PRIMARY KEY,Topic text,OptionList text,Result text,Chapter text);"
}

win() {
    tables
    echo "begin;"
    row PD 1 "Windows 中删除的文件会先放入回收站。" "" Y
    row PD 2 "在 Windows 中，文件名可以包含字符“?”。" "" N
    row PD 3 "按 Alt+F4 可以关闭当前窗口。" "" Y
    row DX 1 "Windows 中复制的快捷键是？" '["Ctrl+C","Ctrl+V","Ctrl+X","Ctrl+Z"]' A
    row DX 2 "Windows 中查看文件扩展名在哪里设置？" '["控制面板的声音","文件资源管理器的查看选项","任务栏设置","桌面背景"]' B
    row DX 3 "打开任务管理器的快捷键是？" '["Ctrl+Alt+T","Ctrl+Shift+M","Ctrl+Shift+Esc","Alt+Tab"]' C
    row DD 1 "下列哪些是 Windows 自带的程序？" '["记事本","画图","计算器","Photoshop"]' ABC
    row DD 2 "下列哪些是常见的图片文件扩展名？" '[".jpg",".png",".txt",".bmp"]' ABD
    row DD 3 "下列操作可以切换窗口的有？" '["Alt+Tab","单击任务栏按钮","Ctrl+S","Win+Tab"]' ABD
    echo "commit;"
}

sx() {
    tables
    echo "begin;"
    row PD 1 "诚实守信是中华民族的传统美德。" "" Y
    row PD 2 "道德只靠法律强制来维持。" "" N
    row PD 3 "遵守公共秩序是社会公德的要求。" "" Y
    row DX 1 "社会主义核心价值观中，个人层面的价值准则不包括？" '["爱国","敬业","富强","友善"]' C
    row DX 2 "职业道德的核心是？" '["为人民服务","追求利润","个人发展","竞争第一"]' A
    row DX 3 "家庭美德的基本要求不包括？" '["尊老爱幼","男女平等","勤俭持家","损人利己"]' D
    row DD 1 "下列属于公民基本道德规范的有？" '["爱国守法","明礼诚信","团结友善","奢侈浪费"]' ABC
    row DD 2 "社会公德的主要内容有？" '["文明礼貌","助人为乐","爱护公物","见利忘义"]' ABC
    row DD 3 "下列属于社会主义核心价值观国家层面的有？" '["富强","民主","自由","文明"]' ABD
    echo "commit;"
}

rm -f "$dbs/WIN.db" "$dbs/SX.db"
win | sqlite3 "$dbs/WIN.db"
sx | sqlite3 "$dbs/SX.db"
