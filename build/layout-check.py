#!/usr/bin/env python3
"""Checks src/main/res/layout against the built code that inflates it and lists every mismatch.

Not part of CI. Needs a build first (target/classes and the android-all jar give the view class tree):
    python3 build/layout-check.py [--build target] [-v] [--dump FILE]
Reads the Java and Kotlin files in the build (pom.xml's excludes left out; layouts only they inflate are not checked):
the layouts each file inflates (R.layout.X, @BindLayout), its lookups (@BindView field types, findViewById casts,
Kotlin findViewById<T>, child lookups on a view found by id or inflated from a layout), its click targets (@BindClick,
setOnClickListener on a view found by id, android:onClick methods, NavBar menus), its fragment frames and the rows it
adds. A lookup is checked against the layouts of its file, of the classes above and below it and of the files that
make its class (new X(...)); a lookup on a view handed to a method or constructor is checked where a view found by id
is handed to it, one in an ItemUpdater against the rows of the layout given to buildSubItem; a view of unknown origin
against every layout. Lists every:
  class      a layout tag whose class is not in the build
  missing    an id the code looks up that none of its layouts holds (unless the code tests it for null)
  type       a view whose class is not the one the code casts or binds it to
  nest       an id looked up inside another view that is not inside it; children the code casts (x.getChildAt) or
             needs (a last child) missing; a fragment the code finds by id that nothing adds and no <fragment> declares
  room       a list, pager, scroller or fragment frame with no room (wrap_content high, or under a parent that is);
             rows added to a horizontal LinearLayout that fill its width; a view with no content size (a plain View,
             a view drawn by the app) that is wrap_content beside others and so takes their room
  push       a match_parent-high view in a vertical LinearLayout with views after it (they get no room)
  item       an item layout (inflated for a row, a header or into a container) whose root fills its parent's height
  radio      a RadioButton outside a RadioGroup
  word       a control a user taps (a click target, android:onClick, a checkable button) that shows no word: text from
             a string resource, text the code sets, contentDescription
  noid       a control (android:onClick) with no id
  literal    text written in the layout instead of taken from a string resource, or naming no string
  onclick    android:onClick naming no method(View) of an activity, or an activity's onXxxClicked(View) named nowhere
  navbar     a NavBar menu the code listens to that its layout gives no text (no icon, where the code works the icon)
  enabled    a button the code enables only as a field's text changes that does not start disabled
build/layout-check.except lists where a rule does not apply, with why (KIND KEY why).
"""
import os
import re
import sys
import struct
import zipfile
import fnmatch
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ANDROID = '{http://schemas.android.com/apk/res/android}'
APP = '{http://schemas.android.com/apk/res-auto}'
RES = os.path.join(ROOT, 'src/main/res')
SRC = os.path.join(ROOT, 'src/main/java')

# build/layout-check.except: "KIND KEY why" lines (KEY is layout#id or a source path): where a rule does not apply
EXCEPT = {}
try:
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'layout-check.except')) as f:
        for line in f:
            parts = line.split(None, 2)
            if len(parts) >= 2 and not line.startswith('#'):
                EXCEPT[(parts[0], parts[1])] = parts[2].strip() if len(parts) > 2 else ''
except IOError:
    pass


# ---------------------------------------------------------------- class tree

def read_class(data):
    """(this, super, interfaces) of a class file, names with '.' and '$'."""
    if data[:4] != b'\xca\xfe\xba\xbe':
        return None
    n = struct.unpack('>H', data[8:10])[0]
    pos = 10
    utf, cls = {}, {}
    i = 1
    while i < n:
        tag = data[pos]
        if tag == 1:
            ln = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            utf[i] = data[pos + 3:pos + 3 + ln].decode('utf-8', 'replace')
            pos += 3 + ln
        elif tag == 7:
            cls[i] = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            pos += 3
        elif tag in (8, 16, 19, 20):
            pos += 3
        elif tag == 15:
            pos += 4
        elif tag in (3, 4, 9, 10, 11, 12, 17, 18):
            pos += 5
        elif tag in (5, 6):
            pos += 9
            i += 1
        else:
            return None
        i += 1
    this, sup, ni = struct.unpack('>HHH', data[pos + 2:pos + 8])
    ifs = [struct.unpack('>H', data[pos + 8 + 2 * k:pos + 10 + 2 * k])[0] for k in range(ni)]
    name = lambda c: utf[cls[c]].replace('/', '.') if c else None
    # fields, then methods: their names
    p = pos + 8 + 2 * ni
    methods = set()
    for kind in (0, 1):
        count = struct.unpack('>H', data[p:p + 2])[0]
        p += 2
        for _ in range(count):
            nm = struct.unpack('>H', data[p + 2:p + 4])[0]
            if kind == 1:
                methods.add(utf.get(nm))
            ac = struct.unpack('>H', data[p + 6:p + 8])[0]
            p += 8
            for _ in range(ac):
                p += 6 + struct.unpack('>I', data[p + 2:p + 6])[0]
    MEASURES[name(this)] = 'onMeasure' in methods
    return name(this), name(sup), [name(c) for c in ifs]


SUPERS = {}
MEASURES = {}  # class -> declares onMeasure
EXPECT = {}  # layout#id -> the classes the code takes that view as


def load_tree(build):
    classes = os.path.join(ROOT, build, 'classes')
    for d, _, files in os.walk(classes):
        for f in files:
            if f.endswith('.class'):
                with open(os.path.join(d, f), 'rb') as fh:
                    r = read_class(fh.read())
                if r:
                    SUPERS[r[0]] = [r[1]] + r[2] if r[1] else r[2]
    m2 = os.path.expanduser('~/.m2/repository/org/robolectric/android-all')
    jars = []
    for d, _, files in os.walk(m2):
        jars += [os.path.join(d, f) for f in files if f.endswith('.jar') and '15-' in f]
    for jar in jars[:1]:
        with zipfile.ZipFile(jar) as z:
            for e in z.namelist():
                if e.startswith('android/') and e.endswith('.class'):
                    r = read_class(z.read(e))
                    if r:
                        SUPERS[r[0]] = [r[1]] + r[2] if r[1] else r[2]


ANC = {}


def ancestors(c):
    if c in ANC:
        return ANC[c]
    seen, todo = set(), [c]
    while todo:
        x = todo.pop()
        if x in seen or x is None:
            continue
        seen.add(x)
        todo += SUPERS.get(x, [])
    ANC[c] = seen
    return seen


def greedy(c):
    """A view that takes all the room wrap_content offers it (View's own onMeasure: no content size)."""
    while c and c in SUPERS:
        if c == 'android.view.View':
            return True
        if MEASURES.get(c) or c in ('androidx.viewpager.widget.ViewPager',):
            return c == 'androidx.viewpager.widget.ViewPager'
        c = SUPERS[c][0] if SUPERS[c] else None
    return False


def is_a(c, t):
    return t in ancestors(c)


SIMPLE = {}


def by_simple(name):
    if not SIMPLE:
        for c in SUPERS:
            SIMPLE.setdefault(c.split('.')[-1].split('$')[-1], []).append(c)
    return SIMPLE.get(name, [])


# ---------------------------------------------------------------- values

def public_ids():
    ids = {}
    p = os.path.join(RES, 'values/public.xml')
    for e in ET.parse(p).getroot():
        if e.get('type') == 'id' and e.get('id'):
            ids[int(e.get('id'), 16)] = e.get('name')
    return ids


def styles():
    st = {}
    vdir = os.path.join(RES, 'values')
    for f in os.listdir(vdir):
        if not f.endswith('.xml'):
            continue
        for e in ET.parse(os.path.join(vdir, f)).getroot():
            if e.tag == 'style':
                items = {i.get('name'): (i.text or '').strip() for i in e if i.tag == 'item'}
                parent = e.get('parent')
                if parent is None and '.' in e.get('name'):
                    parent = e.get('name').rsplit('.', 1)[0]
                st[e.get('name')] = (parent, items)
    return st


def strings():
    names = set()
    vdir = os.path.join(RES, 'values')
    for f in os.listdir(vdir):
        if f.endswith('.xml'):
            for e in ET.parse(os.path.join(vdir, f)).getroot():
                if e.tag == 'string':
                    names.add(e.get('name'))
    return names


# ---------------------------------------------------------------- layouts

class V:
    def __init__(self, layout, tag, attrs, parent, line):
        self.layout, self.tag, self.a, self.parent, self.line = layout, tag, attrs, parent, line
        self.kids = []
        self.id = None
        i = attrs.get(ANDROID + 'id')
        if i:
            self.id = i.split('/')[-1]
        self.cls = None
        self.fragment = None

    def attr(self, name, st):
        v = self.a.get(ANDROID + name)
        if v is not None:
            return v
        s = self.a.get('style')
        while s:
            s = s.split('/')[-1]
            if s not in st:
                break
            parent, items = st[s]
            if 'android:' + name in items:
                return items['android:' + name]
            s = parent
        return None

    def walk(self):
        yield self
        for k in self.kids:
            yield from k.walk()

    def path(self):
        p, v = [], self
        while v:
            p.append(v.tag.split('.')[-1] + ('#' + v.id if v.id else ''))
            v = v.parent
        return '/'.join(reversed(p))


def tag_class(tag):
    if tag == 'view':
        return None
    if '.' in tag:
        return tag
    for pk in ('android.widget.', 'android.view.', 'android.webkit.', 'android.app.'):
        if pk + tag in SUPERS:
            return pk + tag
    return 'android.widget.' + tag


class LineParser(ET.XMLParser):
    pass


def parse_layout(path, name):
    # element lines, for messages
    text = open(path, encoding='utf-8').read()
    lines = {}
    parser = ET.XMLPullParser(['start'])
    roots = []
    stack_lines = [m.start() for m in re.finditer(r'<(?![?!/])', text)]
    tree = ET.fromstring(text)
    k = [0]

    def conv(e, parent):
        line = text.count('\n', 0, stack_lines[k[0]]) + 1 if k[0] < len(stack_lines) else 0
        k[0] += 1
        v = V(name, e.tag, dict(e.attrib), parent, line)
        if e.tag == 'view':
            v.cls = e.get('class')
        elif e.tag in ('fragment', 'androidx.fragment.app.FragmentContainerView'):
            v.cls = 'android.widget.FrameLayout'
            v.fragment = e.get(ANDROID + 'name') or e.get('class')
        elif e.tag in ('include', 'merge', 'requestFocus'):
            v.cls = None
        else:
            v.cls = tag_class(e.tag)
        for c in e:
            v.kids.append(conv(c, v))
        return v

    return conv(tree, None)


# ---------------------------------------------------------------- sources

def excludes():
    pom = open(os.path.join(ROOT, 'pom.xml')).read()
    m = re.search(r'<artifactId>maven-compiler-plugin</artifactId>.*?<excludes>(.*?)</excludes>', pom, re.S)
    return re.findall(r'<exclude>([^<]+)</exclude>', m.group(1)) if m else []


def excluded(rel, pats):
    for p in pats:
        rx = re.escape(p).replace(r'\*\*', '.*').replace(r'\*', '[^/]*')
        if re.fullmatch(rx, rel):
            return True
    return False


def strip_comments(s):
    out, i, n = [], 0, len(s)
    while i < n:
        c = s[i]
        if c == '/' and i + 1 < n and s[i + 1] == '/':
            j = s.find('\n', i)
            j = n if j < 0 else j
            out.append(' ' * (j - i))
            i = j
        elif c == '/' and i + 1 < n and s[i + 1] == '*':
            j = s.find('*/', i + 2)
            j = n if j < 0 else j + 2
            out.append(re.sub(r'[^\n]', ' ', s[i:j]))
            i = j
        elif c == '"':
            j = i + 1
            while j < n and s[j] != '"' and s[j] != '\n':
                j += 2 if s[j] == '\\' else 1
            out.append(s[i:j + 1])
            i = j + 1
        elif c == "'":
            j = i + 1
            while j < n and s[j] != "'" and s[j] != '\n':
                j += 2 if s[j] == '\\' else 1
            out.append(s[i:j + 1])
            i = j + 1
        else:
            out.append(c)
            i += 1
    return ''.join(out)


ID = r'(?:(?<![\w.])(?!android\.R\.)(?:[\w.]+\.)?R\.id\.(\w+)|(0x7f[0-9a-fA-F]{6}|21\d{8}))'
LAYOUT = r'(?:(?:[\w.]+\.)?R\.layout\.(\w+)|ChartLayoutIds\.(\w+))'
TYPE = r'[A-Z][\w]*(?:\.[A-Z][\w]*)*(?:<[^<>;(){}]*(?:<[^<>;(){}]*>)?[^<>;(){}]*>)?'


class Src:
    def __init__(self, path, rel, pub):
        self.path, self.rel = path, rel
        self.kt = path.endswith('.kt')
        raw = open(path, encoding='utf-8', errors='replace').read()
        self.text = strip_comments(raw)
        t = self.text
        self.pkg = (re.search(r'^\s*package\s+([\w.]+)', t, re.M) or [None, ''])[1]
        self.imports = {}
        for imp in re.findall(r'^\s*import\s+([\w.]+)\s*;?\s*$', t, re.M):
            self.imports[imp.split('.')[-1]] = imp
        self.name = os.path.basename(path).rsplit('.', 1)[0]
        self.fqn = self.pkg + '.' + self.name
        self.pub = pub
        self.layouts = set()        # layouts this file inflates
        self.lookups = []           # (id, type fqn, line, parent (kind, value) or None)
        self.optional = set()       # (id, line) of lookups whose result the code tests for null
        self.clicks = {}            # id -> line (views the code makes taps of)
        self.texts = set()          # ids whose text the code sets
        self.containers = set()     # ids of fragment frames
        self.menus = set()          # NavBar menu slots the code listens to (0, 1)
        self.menu_texts = set()     # NavBar menu slots the code gives a text
        self.methods = set()        # methods taking one View
        self.refs = set()           # simple class names this file makes (new X(), X(...) in Kotlin)
        self.parse()

    def line(self, pos):
        return self.text.count('\n', 0, pos) + 1

    def idname(self, m, g=1):
        if m.group(g):
            return m.group(g)
        num = m.group(g + 1)
        if num:
            v = int(num, 16) if num.startswith('0x') else int(num)
            return self.pub.get(v, '#%d' % v)
        return None

    def resolve(self, t):
        t = re.sub(r'<.*', '', t).strip().rstrip('?')
        if t in ('View', 'T', 'Any'):
            return 'android.view.View'
        first = t.split('.')[0]
        if first in self.imports:
            c = self.imports[first] + t[len(first):]
            parts = c.split('.')
            # Outer.Inner -> Outer$Inner
            for k in range(len(parts) - 1, 0, -1):
                cand = '.'.join(parts[:k]) + '$' + '$'.join(parts[k:])
                if '.'.join(parts[:k]) in SUPERS and cand in SUPERS:
                    return cand
            return c
        for pk in (self.pkg + '.', 'android.widget.', 'android.view.', 'android.webkit.'):
            c = pk + t.replace('.', '$')
            if c in SUPERS:
                return c
        c = self.fqn + '$' + t.replace('.', '$')
        if c in SUPERS:
            return c
        cands = [c for c in by_simple(t.split('.')[-1]) if c.startswith(self.pkg)] or by_simple(t.split('.')[-1])
        return cands[0] if len(cands) == 1 else t

    def decl_types(self):
        """variable or field name -> list of (pos, declared type)."""
        d = {}
        if self.kt:
            for m in re.finditer(r'\b(?:var|val)\s+(\w+)\s*:\s*(' + TYPE + r')\??', self.text):
                d.setdefault(m.group(1), []).append((m.start(), m.group(2)))
        else:
            for m in re.finditer(r'(?<![\w.])(' + TYPE + r')\s+(\w+)\s*(?=[;=,)])', self.text):
                if m.group(1) in ('return', 'new', 'else', 'case', 'throw'):
                    continue
                d.setdefault(m.group(2), []).append((m.start(), m.group(1)))
        return d

    def type_of(self, decls, name, pos):
        lst = decls.get(name)
        if not lst:
            return None
        before = [t for p, t in lst if p < pos]
        return before[-1] if before else lst[0][1]

    def parse(self):
        t = self.text
        for m in re.finditer(LAYOUT, t):
            self.layouts.add(m.group(1) or m.group(2))
        for m in re.finditer(r'@BindLayout\s*\(([^)]*)\)', t):
            for n in re.findall(r'name\s*=\s*"(\w+)"', m.group(1)):
                self.layouts.add(n)
        for m in re.finditer(r'\bnew\s+([A-Z]\w*)\s*[(<]', t):
            self.refs.add(m.group(1))
        if self.kt:
            for m in re.finditer(r'(?<![\w.])([A-Z]\w*)\s*\(', t):
                self.refs.add(m.group(1))
        for m in re.finditer(r'::class\.java|(\w+)\.class\b', t):
            if m.group(1):
                self.refs.add(m.group(1))
        decls = self.decl_types()
        var = {}  # var name (a.b.c) -> [(pos, ('id', x) or ('layout', x), declared here as a local)]
        spans = self.spans = self.method_spans()

        def enclosing(pos):
            inner = [sp for sp in spans if sp[0] <= pos < sp[1]]
            return min(inner, key=lambda sp: sp[1] - sp[0]) if inner else None

        def setvar(name, pos, val):
            local = bool(re.search(r'(?:\b[A-Z][\w.]*(?:<[^;{}()]*>)?(?:\[\])?|\bval|\bvar|\bfinal|\bint)\s+$', t[max(0, pos - 120):pos]))
            var.setdefault(re.sub(r'^this\.', '', name), []).append((pos, val, local and enclosing(pos) is not None))

        def getvar(name, pos):
            name = re.sub(r'^this\.', '', name)
            lst = var.get(name)
            if not lst:
                return None
            enc = enclosing(pos)
            if enc:
                inside = [v for p, v, d in lst if enc[0] <= p < pos]
                if inside:
                    return inside[-1]
                if name in enc[2] or any(d and enc[0] <= p < enc[1] for p, v, d in lst):
                    return None
            fields = [(p, v) for p, v, d in lst if not d]
            before = [v for p, v in fields if p < pos]
            return before[-1] if before else fields[0][1] if fields else None

        # @BindView
        if self.kt:
            bind = r'@BindView\s*(?:\(([^)]*)\))?\s*(?:@[\w.]+(?:\([^)]*\))?\s*)*(?:(?:private|public|protected|internal|lateinit|open)\s+)*(?:var|val)\s+(\w+)\s*:\s*(' + TYPE + r')'
        else:
            bind = r'@BindView\s*(?:\(([^)]*)\))?\s*(?:@[\w.]+(?:\([^)]*\))?\s*)*(?:(?:private|public|protected|static|final|transient|volatile)\s+)*(' + TYPE + r'(?:\[\])?)\s+(\w+)\s*[;=]'
        for m in re.finditer(bind, t):
            args = m.group(1) or ''
            if self.kt:
                name, typ = m.group(2), m.group(3)
            else:
                typ, name = m.group(2), m.group(3)
            im = re.search(ID, args)
            nm = re.search(r'name\s*=\s*"(\w+)"', args)
            if re.search(r'tag\s*=', args) and not im and not nm:
                continue
            vid = self.idname(im) if im else (nm.group(1) if nm else name)
            self.lookups.append([vid, self.resolve(typ), self.line(m.start()), None, None, m.start()])
            setvar(name, m.start(), ('id', vid))

        # @BindClick
        for m in re.finditer(r'@BindClick\s*\(((?:[^()]|\([^)]*\))*)\)', t):
            args = re.sub(r'tag\s*=\s*\{[^}]*\}|tag\s*=\s*"[^"]*"', '', m.group(1))
            for im in re.finditer(ID, args):
                self.clicks[self.idname(im)] = self.line(m.start())
            nm = re.search(r'name\s*=\s*(\{[^}]*\}|"[^"]*")', args)
            if nm:
                for n in re.findall(r'"(\w+)"', nm.group(1)):
                    self.clicks[n] = self.line(m.start())

        # views found by id: findViewById, findView, Kotlin findViewById<T>
        ends = {}
        for m in re.finditer(r'(?:<(\w+)>\s*)?\b(findViewById|findView|getViewById)\s*(?:<(' + TYPE + r')>)?\s*\(\s*' + ID + r'\s*\)', t):
            vid = self.idname(m, 4)
            pos = m.start()
            typ = m.group(3) or m.group(1)
            after = t[m.end():m.end() + 200]
            chained = re.match(r'\s*(?:!!)?\??\.', after)
            # the receiver: name(.name)* . findViewById, or findViewById(...).findViewById
            rm = re.search(r'(?:([\w.]+?)|(\)))\s*(?:!!)?\??\.\s*$', t[max(0, pos - 200):pos])
            recv, parent = None, None
            start = pos
            if rm:
                start = pos - (len(t[max(0, pos - 200):pos]) - rm.start())
                if rm.group(2):
                    close = start + 1
                    if close in ends:
                        parent = ('id', ends[close][0])
                        start = ends[close][1]
                else:
                    recv = rm.group(1)
            ends[m.end()] = (vid, start)
            before = t[max(0, start - 200):start]
            if not typ and not chained:
                cm = re.search(r'\(\s*(' + TYPE + r')\s*\)\s*$', before)
                if cm:
                    typ = cm.group(1)
            if self.kt:
                am = re.match(r'\s*(?:!!)?\s*as\??\s+(' + TYPE + r')', after)
                if am:
                    typ = am.group(1)
            # assigned: Type x = ... / x = ... / val x: T = ...
            asg = None if chained else re.search(r'(?:(' + TYPE + r')\s+)?([\w.]+)\s*(?::\s*(' + TYPE + r')\??\s*)?=\s*(?:\(\s*' + TYPE + r'\s*\)\s*)?$', before)
            if asg and asg.group(2) not in ('return',):
                name = asg.group(2)
                if not typ:
                    typ = asg.group(1) or asg.group(3) or self.type_of(decls, name, pos)
                setvar(name, pos, ('id', vid))
                if re.search(r'\b' + re.escape(name.split('.')[-1]) + r'\s*[!=]=\s*null\b|\bnull\s*[!=]=\s*' + re.escape(name.split('.')[-1]) + r'\b', t):
                    self.optional.add((vid, self.line(pos)))
            if recv and recv not in ('this', 'super', 'itemView') and parent is None:
                parent = getvar(recv, pos)
                if parent == ('id', vid):
                    parent = None
            self.lookups.append([vid, self.resolve(typ) if typ else 'android.view.View', self.line(pos), parent, recv, pos])
            if re.match(r'\s*\)?\s*(?:!!)?\??\.\s*setOnClickListener\s*[({]', after):
                self.clicks[vid] = self.line(pos)
            if re.match(r'\s*\)?\s*(?:!!)?\??\.\s*(setText|setHint)\s*\(', after):
                self.texts.add(vid)

        # views inflated from a layout into a variable
        for m in re.finditer(r'(\w+)\s*(?::\s*' + TYPE + r'\??\s*)?=\s*(?:\(\s*' + TYPE + r'\s*\)\s*)?[\w.()]*\binflate\s*\(\s*(?:[\w.()]+\s*,\s*)?' + LAYOUT, t):
            setvar(m.group(1), m.start(), ('layout', m.group(2) or m.group(3)))
        # child lookups whose receiver was assigned later in the text
        for o in self.lookups:
            if o[3] is None and o[4] and o[4] not in ('this', 'super', 'itemView'):
                par = getvar(o[4], o[5])
                if par != ('id', o[0]):
                    o[3] = par
        self.raw = [tuple(o) for o in self.lookups]
        self.getvar = getvar
        self.lookups = [tuple(o[:5]) for o in self.lookups]
        self.var = var

        for name, vals in var.items():
          for _, (kind, vid), _d in vals:
            if kind != 'id':
                continue
            if re.search(r'\b' + re.escape(name) + r'\s*\??\.\s*setOnClickListener\s*[({]', t):
                self.clicks.setdefault(vid, 0)
            if re.search(r'\b' + re.escape(name) + r'\s*\??\.\s*(setText|setHint)\s*\(|\b' + re.escape(name) + r'\s*\??\.\s*text\s*=', t):
                self.texts.add(vid)

        # children the code casts: (T) x.getChildAt(i), x found by id
        self.slots = []
        for m in re.finditer(r'\(\s*(' + TYPE + r')\s*\)\s*([\w.]+)\s*\.\s*getChildAt\s*\([^()]*\)(?!\s*\.)', t):
            par = getvar(m.group(2), m.start()) or getvar(m.group(2).split('.')[-1], m.start())
            if par and par[0] == 'id' and m.group(1) != 'View':
                # rows the code adds itself need no slots in the layout
                adds = re.search(re.escape(m.group(2)) + r'\s*\.\s*addView\s*\(', t)
                self.slots.append((par[1], self.resolve(m.group(1)), self.line(m.start()), not adds))
        # x.getChildAt(x.getChildCount() - 1): the layout gives x a last child (a button after the rows)
        for m in re.finditer(r'([\w.]+)\s*\.\s*getChildAt\s*\(\s*\1\s*\.\s*getChildCount\s*\(\s*\)\s*-\s*1\s*\)', t):
            par = getvar(m.group(1), m.start()) or getvar(m.group(1).split('.')[-1], m.start())
            if par and par[0] == 'id':
                self.slots.append((par[1], 'android.view.View', self.line(m.start()), True))

        # rows the code adds to a container found by id: (container id, layout, line)
        self.fills = []
        for m in re.finditer(r'buildSubItem\s*\(\s*(?:\(\s*ViewGroup\s*\)\s*)?([\w.]+(?:\s*\.\s*findViewById\s*\(\s*' + ID + r'\s*\))?|\(?\s*findViewById\s*\(\s*' + ID + r'\s*\)\)?)\s*,\s*' + LAYOUT, t):
            cid = self.idname(m, 2) if m.group(2) or m.group(3) else self.idname(m, 4) if m.group(4) or m.group(5) else None
            if not cid:
                par = getvar(m.group(1), m.start()) or getvar(m.group(1).split('.')[-1], m.start())
                cid = par[1] if par and par[0] == 'id' else None
            if cid:
                self.fills.append((cid, m.group(6) or m.group(7), self.line(m.start())))
        for m in re.finditer(r'inflate\s*\(\s*' + LAYOUT + r'\s*,\s*([\w.]+)\s*,\s*false\s*\)', t):
            par = getvar(m.group(3), m.start()) or getvar(m.group(3).split('.')[-1], m.start())
            if par and par[0] == 'id':
                self.fills.append((par[1], m.group(1) or m.group(2), self.line(m.start())))

        # layouts inflated into a view of another (attached): their views count as that view's
        self.attached = set()
        for m in re.finditer(r'inflateView\s*\([^,()]+,\s*' + LAYOUT + r'\s*,\s*true\s*\)|inflate\s*\(\s*' + LAYOUT + r'\s*,\s*(?!null\b)[\w.()]+\s*(?:,\s*true\s*)?\)', t):
            self.attached.add(m.group(1) or m.group(2) or m.group(3) or m.group(4))

        # buttons the code enables only as the text of a field changes: they start disabled
        self.text_enabled = set()
        inside, spans_w = {}, []
        for m in re.finditer(r'addTextChangedListener\s*\(', t):
            j, d = m.end(), 1
            while d and j < len(t):
                d += {'(': 1, ')': -1}.get(t[j], 0)
                j += 1
            spans_w.append((m.end(), j))
        for m in re.finditer(r'([\w.]+)\s*\.\s*setEnabled\s*\(', t):
            w = any(a <= m.start() < b for a, b in spans_w)
            inside.setdefault(m.group(1), []).append((w, m.start()))
        for name, uses in inside.items():
            if all(w for w, _ in uses):
                par = getvar(name, uses[0][1]) or getvar(name.split('.')[-1], uses[0][1])
                if par and par[0] == 'id':
                    self.text_enabled.add(par[1])

        # fragment frames: transaction.replace/add(R.id.x, ...)
        for m in re.finditer(r'\.\s*(?:replace|add)\s*\(\s*' + ID + r'\s*,', t):
            self.containers.add(self.idname(m))
        # fragments the code only finds: the layout declares them (<fragment>)
        self.found_fragments = {}
        for m in re.finditer(r'get(?:Support|Child)FragmentManager\s*\(\s*\)\s*\.\s*findFragmentById\s*\(\s*' + ID + r'\s*\)', t):
            self.found_fragments.setdefault(self.idname(m), self.line(m.start()))

        # NavBar menus
        if re.search(r'\.setOnMenuClickListener\s*\(|getMenuText\(\)\s*\.\s*setOnClickListener|menuText\s*\.\s*setOnClickListener', t):
            self.menus.add(0)
        if re.search(r'\.setOnMenu1ClickListener\s*\(|getMenuText1\(\)\s*\.\s*setOnClickListener', t):
            self.menus.add(1)
        # slots whose image the code enables or shows: they take an icon (NavBar hides the text then)
        self.menu_icons = set()
        if re.search(r'getMenuImage\(\)|setMenuImageVisibility\s*\(', t):
            self.menu_icons.add(0)
        if re.search(r'getMenuImage1\(\)|setMenuImage1Visibility\s*\(', t):
            self.menu_icons.add(1)
        if re.search(r'\.setMenuText\s*\(|getMenuText\(\)\s*\.\s*setText\s*\(', t):
            self.menu_texts.add(0)
        if re.search(r'\.setMenuText1\s*\(|getMenuText1\(\)\s*\.\s*setText\s*\(', t):
            self.menu_texts.add(1)

        # methods taking one View (android:onClick targets)
        if self.kt:
            for m in re.finditer(r'\bfun\s+(\w+)\s*\(\s*\w+\s*:\s*View\??\s*\)', t):
                self.methods.add(m.group(1))
        else:
            for m in re.finditer(r'(?:public|protected|private)?\s*(?:final\s+)?void\s+(\w+)\s*\(\s*(?:final\s+)?(?:android\.view\.)?View\s+\w+\s*\)', t):
                self.methods.add(m.group(1))
        self.bound_methods = set()
        for m in re.finditer(r'@Bind(?:Long)?Click\b[^@]*?(?:\([^)]*\))?\s*(?:@\w+\s*)*(?:public|protected|private)?\s*(?:final\s+)?void\s+(\w+)', t):
            self.bound_methods.add(m.group(1))

    def method_spans(self):
        """(body start, body end, parameter names) of each method, constructor and lambda-free block."""
        t = self.text
        out = []
        kw = {'if', 'for', 'while', 'switch', 'catch', 'synchronized', 'return', 'new', 'else', 'super', 'this', 'when'}
        for m in re.finditer(r'(\w+)\s*\(([^()]*)\)\s*(?::\s*[\w.<>?, ]+)?\s*(?:throws\s+[\w., ]+)?\{', t):
            if m.group(1) in kw:
                continue
            names = set()
            for p in m.group(2).split(','):
                p = re.sub(r'@\w+\s*|\bfinal\s+', '', p).strip()
                pm = re.match(r'(\w+)\s*:', p) if self.kt else re.search(r'(\w+)$', p)
                if pm:
                    names.add(pm.group(1))
            depth, j = 0, m.end() - 1
            while j < len(t):
                if t[j] == '{':
                    depth += 1
                elif t[j] == '}':
                    depth -= 1
                    if depth == 0:
                        break
                j += 1
            out.append((m.end(), j, names))
        return out

    def params(self):
        """Lookups on a View parameter of a method or constructor (or a field a constructor sets from one):
        (method name, parameter index, is constructor) -> [(id, type, line)]."""
        t = self.text
        res = {}
        kw = {'if', 'for', 'while', 'switch', 'catch', 'synchronized', 'return', 'new', 'else', 'super', 'this'}
        for m in re.finditer(r'(\w+)\s*\(([^()]*)\)\s*(?:throws\s+[\w., ]+)?\{', t):
            name = m.group(1)
            if name in kw:
                continue
            plist = [p.strip() for p in m.group(2).split(',') if p.strip()]
            vparams = {}
            for i, p in enumerate(plist):
                p = re.sub(r'@\w+\s*|\bfinal\s+', '', p)
                if self.kt:
                    pm = re.match(r'(\w+)\s*:\s*(' + TYPE + r')', p)
                    pn, pt = (pm.group(1), pm.group(2)) if pm else (None, None)
                else:
                    pm = re.match(r'(' + TYPE + r')\s+(\w+)$', p)
                    pn, pt = (pm.group(2), pm.group(1)) if pm else (None, None)
                if pn and (pt in ('View', 'ViewGroup') or pt.endswith('Layout')):
                    vparams[pn] = i
            if not vparams:
                continue
            # the body
            depth, j = 0, m.end() - 1
            while j < len(t):
                if t[j] == '{':
                    depth += 1
                elif t[j] == '}':
                    depth -= 1
                    if depth == 0:
                        break
                j += 1
            body0, body1 = m.end(), j
            ctor = name == self.name
            names = {}
            if ctor:
                for am in re.finditer(r'(?:this\.)?(\w+)\s*=\s*(\w+)\s*;', t[body0:body1]):
                    if am.group(2) in vparams:
                        names[am.group(1)] = vparams[am.group(2)]
            for (vid, typ, line, parent, recv, pos) in self.raw:
                if not recv:
                    continue
                r = re.sub(r'^this\.', '', recv)
                inside = body0 <= pos < body1
                if r in vparams and inside:
                    res.setdefault((name, vparams[r], ctor), []).append((vid, typ, line))
                elif r in names and not inside:
                    res.setdefault((name, names[r], ctor), []).append((vid, typ, line))
        return res

    def updater_lookups(self):
        """Lookups in an ItemUpdater.updateUi(View v, ...) handed to buildSubItem(container, LAYOUT, ...): on rows
        of LAYOUT. (id, type, line, layout)"""
        t = self.text
        out = []
        for m in re.finditer(r'buildSubItem\s*\(', t):
            depth, j = 1, m.end()
            while j < len(t) and depth:
                depth += {'(': 1, ')': -1}.get(t[j], 0)
                j += 1
            call = t[m.end():j]
            lm = re.search(LAYOUT, call)
            if not lm:
                continue
            lay = lm.group(1) or lm.group(2)
            for um in re.finditer(r'\bupdateUi\s*\(\s*(?:final\s+)?(?:View\s+(\w+)|(\w+)\s*:\s*View\??)', call):
                name = um.group(1) or um.group(2)
                start = m.end() + um.end()
                for (vid, typ, line, parent, recv, pos) in self.raw:
                    if recv == name and start <= pos < j:
                        out.append((vid, typ, line, lay))
        return out

    def calls(self):
        """(callee name, is constructor, qualifier, arguments as text, pos)"""
        t = self.text
        out = []
        for m in re.finditer(r'(?:\bnew\s+([A-Z]\w*)|(?:([\w.]+)\s*\.\s*)?(\w+))\s*\(', t):
            j, depth, args, cur = m.end(), 1, [], ''
            while j < len(t) and depth:
                c = t[j]
                if c in '([{':
                    depth += 1
                elif c in ')]}':
                    depth -= 1
                    if depth == 0:
                        break
                if c == ',' and depth == 1:
                    args.append(cur)
                    cur = ''
                else:
                    cur += c
                j += 1
            args.append(cur)
            if m.group(1):
                out.append((m.group(1), True, None, args, m.start()))
            else:
                out.append((m.group(3), False, m.group(2), args, m.start()))
        return out

    def supers(self):
        cls = SUPERS.get(self.fqn)
        return cls or []


# ---------------------------------------------------------------- the check

def main():
    build = 'target'
    args = sys.argv[1:]
    verbose = '-v' in args
    if '--build' in args:
        build = args[args.index('--build') + 1]
    load_tree(build)
    pub = public_ids()
    st = styles()
    strs = strings()

    # layouts
    layouts = {}
    ldir = os.path.join(RES, 'layout')
    for f in sorted(os.listdir(ldir)):
        if f.endswith('.xml'):
            layouts[f[:-4]] = parse_layout(os.path.join(ldir, f), f[:-4])

    # sources
    pats = excludes()
    srcs = {}
    for d, _, files in os.walk(SRC):
        for f in files:
            if f.endswith('.java') or f.endswith('.kt'):
                p = os.path.join(d, f)
                rel = os.path.relpath(p, SRC)
                if f.endswith('.java') and excluded(rel, pats):
                    continue
                s = Src(p, rel, pub)
                srcs[s.fqn] = s

    out = []

    used_exc = set()

    def report(kind, where, msg, key=None):
        for k in (key, where.split(':')[0]):
            if k and (kind, k) in EXCEPT:
                used_exc.add((kind, k))
                return
        out.append((kind, where, msg))

    # only the layouts that the built code inflates (others belong to files out of the build)
    used, todo = set(), [l for s in srcs.values() for l in s.layouts]
    while todo:
        l = todo.pop()
        if l in used or l not in layouts:
            continue
        used.add(l)
        for v in layouts[l].walk():
            if v.tag == 'include':
                todo.append((v.a.get('layout') or '').split('/')[-1])
    unused = sorted(set(layouts) - used)
    layouts = {k: v for k, v in layouts.items() if k in used}

    # layout tags whose class is not in the build
    for name, root in layouts.items():
        for v in root.walk():
            if v.cls and v.cls not in SUPERS:
                report('class', '%s.xml:%d' % (name, v.line), '<%s> is no class of the build' % v.tag)
            elif v.cls and not is_a(v.cls, 'android.view.View'):
                report('class', '%s.xml:%d' % (name, v.line), '<%s> is no View' % v.tag)

    # what each file's lookups are checked against
    by_name = {}
    for s in srcs.values():
        by_name.setdefault(s.name, []).append(s)
    children = {}
    for s in srcs.values():
        for sup in ancestors(s.fqn) - {s.fqn}:
            children.setdefault(sup.split('$')[0], set()).add(s.fqn)
    makers = {}
    for s in srcs.values():
        for r in s.refs:
            for o in by_name.get(r, []):
                if o is not s:
                    makers.setdefault(o.fqn, set()).add(s.fqn)

    frag_layouts = {}

    def own(fqn):
        s = srcs.get(fqn)
        return set(s.layouts) if s else set()

    def family(fqn):
        fam = {fqn}
        for a in ancestors(fqn):
            fam.add(a.split('$')[0])
        fam |= children.get(fqn, set())
        return {f for f in fam if f in srcs}

    def candidates(fqn):
        ls = set()
        for f in family(fqn):
            ls |= own(f)
        if not ls:
            for mk in makers.get(fqn, set()):
                for f in family(mk):
                    ls |= own(f)
        return ls

    # expand fragments inside layouts
    def expand(name, seen=()):
        root = layouts.get(name)
        res = [root] if root else []
        if not root:
            return res
        for v in root.walk():
            if v.fragment and v.fragment in srcs and name not in seen:
                for l in own(v.fragment):
                    res += expand(l, seen + (name,))
            if v.tag == 'include':
                l = (v.a.get('layout') or '').split('/')[-1]
                res += expand(l, seen + (name,))
        return res

    views_by_layout = {}
    for name in layouts:
        vs = {}
        for r in expand(name):
            for v in r.walk():
                if v.id:
                    vs.setdefault(v.id, []).append(v)
        views_by_layout[name] = vs
    all_views = {}
    for name, root in layouts.items():
        for v in root.walk():
            if v.id:
                all_views.setdefault(v.id, []).append(v)

    def descendant(v, a):
        p = v
        while p:
            if p is a:
                return True
            p = p.parent
        return False

    # a text set anywhere on a field or variable bound to a view counts for that view (holders are filled elsewhere)
    said = set()
    for s in srcs.values():
        said |= set(re.findall(r'(\w+)\s*(?:!!)?\??\.\s*(?:setText|setHint)\s*\(|(\w+)\s*\??\.\s*text\s*=', s.text) and
                    [a or b for a, b in re.findall(r'(\w+)\s*(?:!!)?\??\.\s*(?:setText|setHint)\s*\(|(\w+)\s*\??\.\s*text\s*=', s.text)])
        # aliases: TextView a = holder.b;
        for a, b in re.findall(r'\b(\w+)\s*=\s*[\w.]*?\b(\w+)\s*;', s.text):
            s.alias = getattr(s, 'alias', {})
            s.alias.setdefault(b, set()).add(a)
    for s in srcs.values():
        for name, vals in s.var.items():
            n = name.split('.')[-1]
            names = {n} | getattr(s, 'alias', {}).get(n, set())
            if names & said:
                for _, (kind, vid), _d in vals:
                    if kind == 'id':
                        s.texts.add(vid)

    # lookups on a view handed to a method or constructor: checked at each call that hands it a view found by id
    plook = {}
    handed = set()  # (file, id, line) of lookups on a parameter that some call hands a known view
    for s in srcs.values():
        for (mname, idx, ctor), lst in s.params().items():
            plook.setdefault((mname, ctor), []).append((s, idx, lst))
    declared = {}
    for s in srcs.values():
        for mm in re.finditer(r'(?:void|fun)\s+(\w+)\s*\(|\b[A-Z][\w<>\[\]]*\s+(\w+)\s*\([^()]*\)\s*(?:throws\s+[\w., ]+)?\{', s.text):
            declared.setdefault(mm.group(1) or mm.group(2), set()).add(s.fqn)
    for s in srcs.values():
        cands = candidates(s.fqn)
        for (callee, ctor, qual, cargs, pos) in s.calls():
            for (ps, idx, lst) in plook.get((callee, ctor), []):
                if not ctor and qual and qual[0].isupper() and qual.split('.')[-1] != ps.name:
                    continue
                # new X(...) makes the X the caller's imports and package name (two classes may share a name)
                if ctor and s.resolve(callee) in SUPERS and s.resolve(callee) != ps.fqn:
                    continue
                if not ctor and not qual and ps is not s:
                    continue
                if not ctor and qual and not qual[0].isupper() and len(declared.get(callee, ())) > 1:
                    continue
                if idx >= len(cargs):
                    continue
                arg = cargs[idx].strip()
                am = re.search(r'findViewById\s*(?:<\w+>)?\s*\(\s*' + ID + r'\s*\)\s*$', arg)
                given = None
                if am:
                    given = ('id', s.idname(am))
                elif re.fullmatch(r'[\w.]+', arg):
                    given = s.getvar(arg, pos) or s.getvar(arg.split('.')[-1], pos)
                if not given:
                    continue
                if given[0] == 'layout':
                    roots = [r for l in {given[1]} | s.attached for r in expand(l)]
                else:
                    roots = [v for l in cands if l in views_by_layout for v in views_by_layout[l].get(given[1], [])]
                if not roots:
                    continue
                where = '%s:%d' % (s.rel, s.line(pos))
                for (vid, typ, line) in lst:
                    handed.add((ps.fqn, vid, line))
                    found = [v for r in roots for v in r.walk() if v.id == vid]
                    for v in found:
                        EXPECT.setdefault('%s#%s' % (v.layout, vid), set()).add(typ or 'android.view.View')
                    if not found:
                        report('nest', '%s:%d' % (ps.rel, line), '#%s is not inside the view %s hands it (%s in %s)' % (vid, where, given[1], ', '.join(sorted({r.layout for r in roots}))))
                    elif typ and typ in SUPERS and typ != 'android.view.View':
                        for v in found:
                            if v.cls in SUPERS and not is_a(v.cls, typ):
                                report('type', '%s.xml:%d' % (v.layout, v.line), '#%s is %s, %s:%d takes it as %s' % (vid, v.tag.split('.')[-1], ps.rel, line, typ.split('.')[-1].split('$')[-1]))

    # children the code casts
    for s in srcs.values():
        cands = candidates(s.fqn)
        for (pid, typ, line, needed) in s.slots:
            for v in [v for l in cands if l in views_by_layout for v in views_by_layout[l].get(pid, [])]:
                kids = [k for k in v.kids if k.cls]
                bad = [k for k in kids if k.cls in SUPERS and typ in SUPERS and not is_a(k.cls, typ)]
                if not kids and needed or bad:
                    report('nest', '%s.xml:%d' % (v.layout, v.line), '#%s holds %s; %s:%d takes its children as %s' % (
                        pid, 'no children' if not kids else 'a ' + bad[0].tag.split('.')[-1], s.rel, line, typ.split('.')[-1]), '%s#%s' % (v.layout, pid))

    # rows added to a horizontal LinearLayout that fill its width leave the later rows no room
    for s in srcs.values():
        cands = candidates(s.fqn)
        for (cid, lay, line) in s.fills:
            item = layouts.get(lay)
            if item is None:
                continue
            for v in [v for l in cands if l in views_by_layout for v in views_by_layout[l].get(cid, [])]:
                if v.cls in SUPERS and is_a(v.cls, 'android.widget.LinearLayout') and v.attr('orientation', st) != 'vertical' \
                        and item.attr('layout_width', st) in ('match_parent', 'fill_parent'):
                    report('room', '%s.xml:%d' % (v.layout, v.line), 'LinearLayout #%s is horizontal; the rows of %s that %s:%d adds fill its width' % (
                        cid, lay, s.rel, line), '%s#%s' % (v.layout, cid))

    users = {}   # layout -> files checked against it
    for fqn, s in srcs.items():
        cands = candidates(fqn)
        for l in cands:
            users.setdefault(l, set()).add(fqn)
        # lookups on a view a method is handed are checked where it is handed one (below)
        on_param = {(vid, line) for lst in s.params().values() for (vid, typ, line) in lst if (fqn, vid, line) in handed}
        on_param |= {(vid, line) for (vid, typ, line, lay) in s.updater_lookups()}
        for (vid, typ, line, parent, kind) in s.lookups:
            if (vid, line) in on_param:
                continue
            opt = (vid, line) in s.optional  # the code tests the view for null: it may be absent
            where = '%s:%d' % (s.rel, line)
            if vid is None or vid.startswith('#'):
                report('missing', where, 'id number %s names no id of public.xml' % vid)
                continue
            scope = cands
            if parent and parent[0] == 'layout':
                scope = {parent[1]} | s.attached
            broad = not scope
            if scope:
                found = [v for l in scope if l in views_by_layout for v in views_by_layout[l].get(vid, [])]
            if scope and not found and kind and kind not in ('this', 'super', 'itemView') and not parent:
                # a view of unknown origin (a parameter, a field set elsewhere): any layout may hold it
                scope, broad = set(), True
            if not scope:
                found = all_views.get(vid, [])
            if not found:
                if not opt:
                    report('missing', where, '#%s not in %s' % (vid, ', '.join(sorted(scope)) if scope else 'any layout'), '%s#%s' % (s.rel, vid))
                continue
            for v in found if not broad else []:
                EXPECT.setdefault('%s#%s' % (v.layout, vid), set()).add(typ or 'android.view.View')
            if typ and typ != 'android.view.View':
                if typ not in SUPERS:
                    if verbose:
                        print('?? unknown type %s at %s' % (typ, where))
                else:
                    bad = [v for v in found if v.cls and v.cls in SUPERS and not is_a(v.cls, typ)]
                    if broad and len(bad) < len(found):
                        bad = []  # checked against every layout: one that fits is enough
                    for v in bad:
                        report('type', '%s.xml:%d' % (v.layout, v.line), '#%s is %s, %s takes it as %s' % (vid, v.tag.split('.')[-1], where, typ.split('.')[-1].split('$')[-1]), '%s#%s' % (v.layout, vid))
            if parent and parent[0] == 'id':
                pid = parent[1]
                pars = [v for l in scope if l in views_by_layout for v in views_by_layout[l].get(pid, [])] if scope else all_views.get(pid, [])
                if pars and not opt and not any(descendant(v, p) for v in found for p in pars):
                    report('nest', where, '#%s is not inside #%s (%s)' % (vid, pid, ', '.join(sorted({v.layout for v in found}))), '%s#%s' % (s.rel, vid))

    # rows that an ItemUpdater fills
    for s in srcs.values():
        for (vid, typ, line, lay) in s.updater_lookups():
            where = '%s:%d' % (s.rel, line)
            found = [v for r in [x for l in {lay} | s.attached for x in expand(l)] for v in r.walk() if v.id == vid]
            if not found and (vid, line) not in s.optional:
                report('missing', where, '#%s not in %s, whose rows this updater fills' % (vid, lay), '%s#%s' % (s.rel, vid))
            for v in found:
                if typ in SUPERS and typ != 'android.view.View' and v.cls in SUPERS and not is_a(v.cls, typ):
                    report('type', '%s.xml:%d' % (v.layout, v.line), '#%s is %s, %s takes it as %s' % (vid, v.tag.split('.')[-1], where, typ.split('.')[-1].split('$')[-1]), '%s#%s' % (v.layout, vid))

    # room for lists, pagers, scrollers and fragment frames
    containers = set()  # layout#id of fragment frames
    for s in srcs.values():
        for l in candidates(s.fqn):
            for c in s.containers:
                containers.add('%s#%s' % (l, c))
    scrolling = ['android.widget.AbsListView', 'androidx.recyclerview.widget.RecyclerView', 'androidx.viewpager.widget.ViewPager',
                 'androidx.viewpager2.widget.ViewPager2', 'android.widget.ScrollView', 'androidx.core.widget.NestedScrollView',
                 'android.webkit.WebView', 'android.widget.ExpandableListView']

    def height(v):
        h = v.attr('layout_height', st)
        return h

    def in_scroller(v):
        p = v.parent
        while p:
            if p.cls and any(is_a(p.cls, c) for c in ('android.widget.ScrollView', 'androidx.core.widget.NestedScrollView', 'android.widget.AbsListView', 'androidx.recyclerview.widget.RecyclerView')):
                return True
            p = p.parent
        return False

    for name, root in layouts.items():
        for v in root.walk():
            if not v.cls or v.cls not in SUPERS:
                continue
            isl = any(is_a(v.cls, c) for c in scrolling)
            # a fragment goes into the first view with the frame's id (the one findViewById finds)
            isc = '%s#%s' % (name, v.id) in containers and is_a(v.cls, 'android.view.ViewGroup') and \
                next(x for x in root.walk() if x.id == v.id) is v or bool(v.fragment)
            if (isl or isc) and not in_scroller(v):
                p, bad = v, None
                while p is not None:
                    h = height(p)
                    if h == 'wrap_content':
                        bad = p
                        break
                    # 0dp with a weight shares the room its parent has, as match_parent does
                    weighted = h in ('0dp', '0px') and p.attr('layout_weight', st)
                    if h not in ('match_parent', 'fill_parent') and not weighted:
                        break
                    p = p.parent
                if bad is not None and bad.parent is not None or bad is root and not v is root:
                    what = 'is' if bad is v else 'sits in #%s, which is' % (bad.id or bad.tag.split('.')[-1])
                    report('room', '%s.xml:%d' % (name, v.line), '%s #%s %s wrap_content high' % (v.tag.split('.')[-1], v.id, what), '%s#%s' % (name, v.id))
            # a match_parent child of a vertical LinearLayout with siblings after it
            par = v.parent
            if par is not None and par.cls and is_a(par.cls, 'android.widget.LinearLayout') and par.attr('orientation', st) == 'vertical':
                if height(v) in ('match_parent', 'fill_parent') and not v.a.get(ANDROID + 'layout_weight'):
                    after = par.kids[par.kids.index(v) + 1:]
                    after = [k for k in after if k.attr('visibility', st) != 'gone']
                    if after:
                        report('push', '%s.xml:%d' % (name, v.line), '%s #%s is match_parent high with %d views after it' % (v.tag.split('.')[-1], v.id, len(after)), '%s#%s' % (name, v.id))

    # leaves that take all the room wrap_content gives them, leaving none to the views after them
    for name, root in layouts.items():
        for v in root.walk():
            par = v.parent
            if v.kids or par is None or not v.cls or v.cls not in SUPERS or not greedy(v.cls):
                continue
            if not (par.cls in SUPERS and is_a(par.cls, 'android.widget.LinearLayout')):
                continue
            vert = par.attr('orientation', st) == 'vertical'
            side = 'layout_height' if vert else 'layout_width'
            if v.attr(side, st) == 'wrap_content' and len(par.kids) > 1:
                report('room', '%s.xml:%d' % (name, v.line), '%s #%s is %s wrap_content but has no content size: it takes the room of the views beside it' % (
                    v.tag.split('.')[-1], v.id, 'high' if vert else 'wide'), '%s#%s' % (name, v.id))

    # item layouts: inflated for a row (by an adapter or holder class, or into a parent) or named *_item*; not screens
    adapters = ('android.widget.Adapter', 'androidx.recyclerview.widget.RecyclerView$Adapter', 'androidx.recyclerview.widget.RecyclerView$ViewHolder')
    items, screens = set(), set()
    for s in srcs.values():
        if any(is_a(s.fqn, a) for a in adapters) and not is_a(s.fqn, 'androidx.viewpager.widget.PagerAdapter'):
            items |= s.layouts
        host = any(is_a(s.fqn, h) for h in ('androidx.fragment.app.Fragment', 'android.app.Fragment', 'android.app.Activity',
                                            'android.view.View', 'android.app.Dialog', 'androidx.viewpager.widget.PagerAdapter'))
        for m in re.finditer(r'inflate\s*\(\s*' + LAYOUT + r'\s*,\s*(\w+)\s*,\s*false\s*\)', s.text):
            if not host:
                items.add(m.group(1) or m.group(2))
        if host:
            screens |= s.layouts - {l for l in s.layouts if re.search(r'(^|_)(item|header|footer)($|_)', l)}
        for m in re.finditer(r'setContentView\s*\(\s*' + LAYOUT + r'|@BindLayout\s*\(\s*' + LAYOUT, s.text):
            screens.add(m.group(1) or m.group(2) or m.group(3) or m.group(4))
        for m in re.finditer(r'@BindLayout\s*\([^)]*name\s*=\s*"(\w+)"', s.text):
            screens.add(m.group(1))
    for name in layouts:
        if re.search(r'(^|_)(item|header|footer)($|_)', name):
            items.add(name)
    heads = set()
    for s in srcs.values():
        for m in re.finditer(r'inflate\s*\(\s*' + LAYOUT + r'\s*,\s*[\w.]*get(?:Below|Above)(?:Header|Footer)\s*\(', s.text):
            heads.add(m.group(1) or m.group(2))
    items = (items - screens) | heads
    items = {l for l in items if not re.search(r'(^|_)page($|_)', l)}
    for name in sorted(items):
        root = layouts.get(name)
        if root is None or root.tag == 'merge':
            continue
        if height(root) in ('match_parent', 'fill_parent'):
            report('item', '%s.xml:%d' % (name, root.line), 'root %s fills its parent\'s height; an item wraps its content' % root.tag.split('.')[-1], name)

    # radio buttons
    for name, root in layouts.items():
        for v in root.walk():
            if v.cls and v.cls in SUPERS and is_a(v.cls, 'android.widget.RadioButton'):
                if not (v.parent and v.parent.cls in SUPERS and is_a(v.parent.cls, 'android.widget.RadioGroup')):
                    report('radio', '%s.xml:%d' % (name, v.line), 'RadioButton #%s outside a RadioGroup' % v.id)

    # controls and words
    activities = [s for s in srcs.values() if is_a(s.fqn, 'android.app.Activity')]
    act_methods = set()
    for s in activities:
        for f in family(s.fqn):
            act_methods |= srcs[f].methods
    named = set()
    for name, root in layouts.items():
        lusers = users.get(name, set())
        clicks, texts = {}, set()
        for u in lusers:
            clicks.update(srcs[u].clicks)
            texts |= srcs[u].texts
        for v in root.walk():
            oc = v.a.get(ANDROID + 'onClick')
            if oc:
                named.add(oc)
                if oc not in act_methods:
                    report('onclick', '%s.xml:%d' % (name, v.line), 'android:onClick="%s" names no method(View) of an activity' % oc)
                if not v.id:
                    report('noid', '%s.xml:%d' % (name, v.line), '%s with android:onClick="%s" has no id' % (v.tag.split('.')[-1], oc))
            txt = v.a.get(ANDROID + 'text')
            for at in ('text', 'hint', 'contentDescription'):
                val = v.a.get(ANDROID + at)
                if val and not val.startswith('@string/') and not val.startswith('@android:string/') and not val.startswith('?'):
                    report('literal', '%s.xml:%d' % (name, v.line), 'android:%s="%s" is no string resource' % (at, val))
                elif val and val.startswith('@string/') and val[8:] not in strs:
                    report('literal', '%s.xml:%d' % (name, v.line), 'android:%s="%s" names no string' % (at, val))
            compound = v.cls in SUPERS and is_a(v.cls, 'android.widget.CompoundButton')
            if not (oc or (v.id and v.id in clicks) or compound):
                continue
            if v.attr('visibility', st) in ('gone', 'invisible') or v.a.get(ANDROID + 'alpha') == '0':
                continue  # hidden: only needs its id

            def word(x):
                if x.cls and x.cls in SUPERS and is_a(x.cls, 'android.widget.TextView'):
                    # a number the code sets (a badge, a count, a time, a price) is no word
                    said = x.id and x.id in texts and (x is v or not re.search(r'(?i)badge|count|num|time|price|fee', x.id))
                    return bool(x.a.get(ANDROID + 'text') or x.a.get(ANDROID + 'hint') or said)
                if x.a.get(ANDROID + 'contentDescription'):
                    return True
                return any(word(k) for k in x.kids)
            if v.cls and v.cls in SUPERS and is_a(v.cls, 'com.valnovio.talrizo.ui.NavBar'):
                continue
            if not word(v):
                report('word', '%s.xml:%d' % (name, v.line), '%s #%s is tapped (%s) but shows no word' % (v.tag.split('.')[-1], v.id, 'android:onClick' if oc else 'code' if not compound else 'a checkable button'), '%s#%s' % (name, v.id))

    called = set()
    for s in srcs.values():
        called |= set(re.findall(r'\.\s*(on\w+Click(?:ed)?)\s*\(|::(on\w+Click(?:ed)?)\b', s.text) and
                      [a or b for a, b in re.findall(r'\.\s*(on\w+Click(?:ed)?)\s*\(|::(on\w+Click(?:ed)?)\b', s.text)])
    for s in activities:
        mine = set()
        for l in candidates(s.fqn):
            for r in expand(l):
                for v in r.walk():
                    if v.a.get(ANDROID + 'onClick'):
                        mine.add(v.a.get(ANDROID + 'onClick'))
        for m in sorted(s.methods - s.bound_methods):
            if re.fullmatch(r'on\w+Click(ed)?', m) and m not in mine and m != 'onClick' and m not in called:
                if not re.search(r'(?<!void )\b' + m + r'\s*\(|::' + m + r'\b', s.text.replace('void ' + m, '')):
                    report('onclick', s.rel, '%s(View) is named by no layout\'s android:onClick' % m, '%s:%s' % (s.rel, m))

    # fragments found by id that no transaction of the screen adds
    for fqn, s in srcs.items():
        added = set()
        for f in family(fqn):
            added |= srcs[f].containers
        for fid, line in sorted(s.found_fragments.items()):
            if fid in added:
                continue
            for l in sorted(candidates(fqn)):
                for v in layouts[l].walk() if l in layouts else []:
                    if v.id == fid and v.tag not in ('fragment', 'androidx.fragment.app.FragmentContainerView') and not (v.tag == 'androidx.fragment.app.FragmentContainerView' and v.fragment):
                        report('nest', '%s.xml:%d' % (l, v.line), '#%s is a %s; %s:%d finds a fragment there that nothing adds, so the layout declares it' % (
                            fid, v.tag.split('.')[-1], s.rel, line), '%s#%s' % (l, fid))

    # buttons enabled by typing start disabled
    for fqn, s in srcs.items():
        for vid in sorted(s.text_enabled):
            for l in sorted(candidates(fqn)):
                for v in views_by_layout.get(l, {}).get(vid, []):
                    if v.a.get(ANDROID + 'enabled') != 'false':
                        report('enabled', '%s.xml:%d' % (v.layout, v.line), '#%s starts enabled; %s enables it only as a field\'s text changes' % (vid, s.rel), '%s#%s' % (v.layout, vid))

    # NavBar menus
    for fqn, s in srcs.items():
        # a text the code sets does not show the menu: NavBar hides a menu its layout gives no text or icon
        for slot in sorted(s.menus):
            icon = slot in s.menu_icons
            attr = APP + ('navMenu%s%s' % ('Icon' if icon else 'Text', '1' if slot else ''))
            for l in sorted(candidates(fqn)):
                for v in layouts[l].walk() if l in layouts else []:
                    if v.cls and v.cls in SUPERS and is_a(v.cls, 'com.valnovio.talrizo.ui.NavBar') and not v.a.get(attr):
                        report('navbar', '%s.xml:%d' % (l, v.line), 'NavBar #%s gives menu %d no %s; %s listens to it' % (v.id, slot, 'icon' if icon else 'text', s.rel), '%s#%s' % (l, v.id))

    order = ['class', 'missing', 'type', 'nest', 'room', 'push', 'item', 'radio', 'word', 'noid', 'literal', 'onclick', 'navbar', 'enabled']
    if '--dump' in args:
        import json
        with open(args[args.index('--dump') + 1], 'w') as f:
            json.dump({'expect': {k: sorted(v) for k, v in EXPECT.items()}, 'out': out,
                       'users': {k: sorted(v) for k, v in users.items()}}, f, indent=1)
    seen = set()
    for kind, where, msg in sorted(out, key=lambda x: (order.index(x[0]), x[1])):
        if (kind, where, msg) in seen:
            continue
        seen.add((kind, where, msg))
        print('%-8s %s  %s' % (kind, where, msg))
    counts = {}
    for k, _, _ in seen:
        counts[k] = counts.get(k, 0) + 1
    for k in sorted(set(EXCEPT) - used_exc):
        print('-- exception not needed: %s %s' % k, file=sys.stderr)
    print('-- %d layouts used by no built file, not checked' % len(unused), file=sys.stderr)
    if verbose:
        print('   ' + ' '.join(unused), file=sys.stderr)
    print('-- %d mismatches: %s' % (len(seen), ', '.join('%s %d' % (k, counts[k]) for k in order if k in counts)), file=sys.stderr)
    return 1 if seen else 0


if __name__ == '__main__':
    sys.exit(main())
